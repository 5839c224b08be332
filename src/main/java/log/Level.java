package log;

public class Level {

    // Levels
    public final static Level OFF = new Level(1000, "OFF");
    public final static Level ERROR = new Level(2000, "ERROR");
    public final static Level WARN = new Level(3000, "WARN");
    public final static Level INFO = new Level(4000, "INFO");
    public final static Level DEBUG = new Level(5000, "DEBUG");


    int value;
    String name;

    private Level(int value, String name) {
        super();
        this.value = value;
        this.name = name;
    }

    /**
     * Compares the configured level against the event's level. With WARN (3000) configured, ERROR
     * (2000) and WARN pass, while INFO (4000) and DEBUG (5000) do not.
     */
    public boolean isGreaterOrEqual(Level level) {
        return this.value >= level.value;
    }

}
