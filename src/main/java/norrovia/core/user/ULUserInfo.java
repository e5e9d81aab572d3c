/*
 * A plain holder that a login module fills through the setters and other code reads; it has no
 * logic besides toString.
 */
package norrovia.core.user;

/**
 * The signed-in player as a login module describes him: ids, name, avatar and gender.
 */
public class ULUserInfo {
    private String userId;
    private String nickName;
    private String avatarUrl;
    /**
     * Stored as given; no code here restricts its values.
     */
    private int gender;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        // Every field, userId included, appears in the text, so logging it shows the player's id,
        // name and avatar link.
        return "ULUserInfo{userId=" + userId + ", nickName=" + nickName + ", avatarUrl=" + avatarUrl
                + ", gender=" + gender + "}";
    }
}
