/*
 * Publishes Bluetooth connect and disconnect events to BluetoothEvents listeners through the
 * inherited notifyAll, under the BLUETOOTH category.
 */
package unnamed;

public class BluetoothListenerRegistry extends ThreadedPublisher<BluetoothEvents> {

  /**
   * {@inheritDoc}
   */
  @Override
  public EventCategory getDispatcher() {return EventType.BLUETOOTH;}

  public void notifyConnected() {
    notifyAll(BluetoothEvents::onConnected);
  }

  public void notifyDisconnected() {
    notifyAll(BluetoothEvents::onDisconnected);
  }
}
