/*
 * Mutable holder for a label, position, type and length. length has a getter but no setter, so it
 * stays 0 unless the public field is written directly.
 */
package unnamed;

public class ItemInfo {
    public String label;
    public int length;
    public int position;
    public int type;


    public int getPosition() {
        return position;
    }

    public void setPosition(int position){
        this.position = position;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public int getLength() {
        return length;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel(){
        return this.label;
    }

    public int getType() {
        return type;
    }
}
