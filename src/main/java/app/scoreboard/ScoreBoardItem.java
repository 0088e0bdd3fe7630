/*
 * Holds one scoreboard row's data: ID, name, level, ping, packed color, switch side and lock flag,
 * with setters for all of them except the lock flag.
 */
package app.scoreboard;

public class ScoreBoardItem {
    public Integer id;
    public String name;
    /**
     * The fields are boxed, but the int and boolean getters unbox them, so a field set to null
     * directly would make its getter throw NullPointerException.
     */
    public Integer level, ping, color;
    public Boolean right, locked;

    public ScoreBoardItem(int id, String name, int level, int ping, int color, boolean right, boolean locked) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.ping = ping;
        this.color = color;
        this.right = right;
        this.locked = locked;
    }

    public int getColor() {
        return color;
    }

    public Integer getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getPing() {
        return ping;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Unlike the other setters, this one accepts null, and getId then returns it as it is.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
