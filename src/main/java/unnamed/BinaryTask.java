/*
 * Task whose payload type is fixed to binary by its constructor.
 */
package unnamed;

public class BinaryTask extends AbstractTask {

  public BinaryTask() {super(Payload.Type.BINARY);}
}
