/*
 * Contract for a byte-level protocol session: start, pause or abort it, forward lifecycle
 * callbacks and data, bind an owner and data source, and read int values by key.
 */
package unnamed;

public interface ProtocolSession {
    boolean start();
    void pause();
    void abort();
    void onStart();
    void onStop();
    void onResume();
    void onPause();
    void onData(byte[] data);
    boolean isActive();
    void bind(SessionOwner owner, DataSource abstractDataSource);
    void sendPair(byte[] mac, byte[] enc);
    int readValue(int key);
    void setEnabled(boolean enable);
}
