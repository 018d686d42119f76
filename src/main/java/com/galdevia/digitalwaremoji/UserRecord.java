/*
 * Holds one world-board entry whose values are set only by the constructor; the getters return
 * name, score and level but not the password.
 */
package com.galdevia.digitalwaremoji;

public class UserRecord {
    // A player's personal best on the world-record board, stored under users/<password>.
    private String username;
    private float score;
    private String level;
    private String password;

    public UserRecord(String username, float score, String level, String password) {
        this.username = username;
        this.score = score;
        this.level = level;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public float getScore() {
        return score;
    }

    public String getLevel() {
        return level;
    }
}
