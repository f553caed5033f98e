/*
 * Holds a list of keys and a list of PhotoEntity items, filled by addKey and addPhoto; the first
 * constructor can start both lists with a camera entry.
 */
package unnamed;

import com.sd.quantum.ble.imagepicker.PhotoEntity;

import java.util.ArrayList;

public class MediaChoices {
    public String label;
    public int index;
    public ArrayList<String> keys = new ArrayList<>();
    public ArrayList<PhotoEntity> photos = new ArrayList<>();

    public MediaChoices(boolean hasCamera) {

        // Both lists get the "quantumcamera" placeholder at index 0, so later additions start at
        // index 1.
        if (hasCamera) {
            keys.add("quantumcamera");
            PhotoEntity camera = new PhotoEntity(-1,
                    "camera",
                    "quantumcamera",
                    0L);
            photos.add(camera);
        }
    }

    public MediaChoices(String label, String electron) {
        this.label = label;
    }

    public void addKey(String key) {
        keys.add(key);
    }

    public void addPhoto(PhotoEntity media) {
        photos.add(media);
    }

    /**
     * Returns the field itself, so caller changes show up in this object.
     */
    public ArrayList<PhotoEntity> getPhotos() {
        return photos;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }
}
