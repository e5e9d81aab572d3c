// Stands in for a game and its player: plays a commands file against the SDK under Robolectric.
package cn.norrovia.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Plays a commands file against the SDK under Robolectric, as a game and its player would, and
 * prints, after each line, every reply, toast, dialog and started intent.
 * <pre>
 * {"cmd":"/c/…","data":…}     a command to NorroViaReflecter.request
 * pause | resume | stop | back | focus true|false | key N    the host's callbacks
 * click TEXT | click ROW/TEXT clicks the button showing TEXT on the dialog or screen on top
 * type HINT=TEXT               types TEXT into the field showing HINT on the dialog or screen on top
 * show                         prints the texts of the screen on top (views over the game included)
 * wait MS                      lets MS of the SDK's time pass (timeouts)
 * server fail|stall|ok PATH    makes the stand-in server's PATH answer 500, hang, or answer again
 * # …                          a comment, printed
 * </pre>
 */
public class ExampleRunner {
    public static void main(String[] args) {
        // a system property reaches Robolectric's copy of this class
        System.setProperty("example.file", args[0]);
        Result result = new JUnitCore().run(Play.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static class Play {
        private boolean paused;
        private boolean stopped;

        @Test
        public void play() throws Exception {
            HostDriver host = new HostDriver();
            System.out.println("== start");
            boolean comment = false;
            host.start();
            print(host.news());
            for (String line : Files.readAllLines(Paths.get(System.getProperty("example.file")), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println(!line.startsWith("#") ? "> " + line : comment ? line : "\n" + line);
                comment = line.startsWith("#");
                if (!line.startsWith("#")) {
                    run(host, line);
                    host.settle();
                    print(host.news());
                }
            }
        }

        private void run(HostDriver host, String line) {
            String[] words = line.split(" ", 2);
            String arg = words.length > 1 ? words[1].trim() : "";
            switch (words[0]) {
                case "pause":
                    host.controller.pause();
                    paused = true;
                    break;
                case "stop":
                    if (!paused) host.controller.pause();
                    host.controller.stop();
                    paused = stopped = true;
                    break;
                case "resume":
                    if (stopped) host.controller.restart();
                    host.controller.resume();
                    paused = stopped = false;
                    break;
                case "back":
                    host.top().onBackPressed();
                    break;
                case "focus":
                    host.controller.windowFocusChanged(Boolean.parseBoolean(arg));
                    break;
                case "key":
                    host.key(Integer.parseInt(arg));
                    break;
                case "click":
                    if (!host.click(arg)) System.out.println("   (nothing shows " + arg + ")");
                    break;
                case "type":
                    String[] field = arg.split("=", 2);
                    if (!host.type(field[0], field[1])) System.out.println("   (no field shows " + field[0] + ")");
                    break;
                case "show":
                    System.out.println("   screen " + HostDriver.texts(host.top().getWindow().getDecorView()));
                    break;
                case "wait":
                    host.waitFor(Long.parseLong(arg));
                    break;
                case "server":
                    String[] how = arg.split(" ");
                    StubServer.fail(how[1], "fail".equals(how[0]));
                    StubServer.stall(how[1], "stall".equals(how[0]));
                    break;
                default:
                    if (line.startsWith("{")) {
                        host.request(line);
                    } else {
                        System.out.println("   (unknown line)");
                    }
            }
        }

        private static void print(List<String> lines) {
            for (String line : lines) {
                System.out.println("   " + line);
            }
        }
    }
}
