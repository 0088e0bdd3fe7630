package app.config;

/**
 * One remembered name paired with the server number it was used with.
 */
public class HistoryEntry {
    @d.c.d.u.a
    @d.c.d.u.c_2("name")
    private String name;
    @d.c.d.u.a
    @d.c.d.u.c_2("server")
    private Integer server;

    public HistoryEntry(String name, Integer server) {
        this.name = name;
        this.server = server;
    }

    public String getName() {
        return name;
    }
}
