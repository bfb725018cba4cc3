// Stand-in for an outside server that the runner starts on 127.0.0.1 beside the host (registered in HostModule).
package standin;

public interface StandInServer extends AutoCloseable {
    void start() throws Exception;

    @Override
    void close();
}
