/*
 * Prints each formatted event to standard output on the calling thread, with a begin banner at
 * construction and an end banner on stop.
 */
package log;

public class ConsoleAppender extends BaseAppender {

    Config config2;

    public ConsoleAppender(Config config) {
        super(config, 0);
        this.config2 = config;
        System.out.println("==========Begin of Log=========");
    }

    @Override
    public synchronized void write(LogEvent event) {
        System.out.println(event.format(config2));
    }

    @Override
    public void stop() {
        System.out.println("==========End of Log=========");
    }
}
