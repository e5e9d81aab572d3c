/*
 * Holds a module's two int status values, both starting at BaseModule.INVALID (-2) until set; the
 * setters accept any value without checks.
 */
package cn.norrovia.base;

public class StatusPair {
    private int secondaryStatus;
    private int primaryStatus;

    public StatusPair() {
        this.primaryStatus = BaseModule.INVALID;
        this.secondaryStatus = BaseModule.INVALID;
    }

    public int getSecondaryStatus() {
        return secondaryStatus;
    }

    public int getPrimaryStatus() {
        return primaryStatus;
    }

    public void setSecondaryStatus(int secondaryStatus) {
        this.secondaryStatus = secondaryStatus;
    }

    public void setPrimaryStatus(int primaryStatus) {
        this.primaryStatus = primaryStatus;
    }

}
