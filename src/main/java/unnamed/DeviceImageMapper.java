/*
 * Maps a device model code to the image constant shown for it, falling back to
 * AppConstants.DEFAULT_DEVICE_IMAGE for any unlisted code.
 */
package unnamed;

public class DeviceImageMapper {
    /**
     * Matching is exact and case-sensitive, so "j100" or " J100" gets the default, and a null
     * model throws NullPointerException from the string switch. Each case only replaces the preset
     * default, e.g. "6012" yields DeviceImages.IMAGE_6012 while "6021" keeps the default.
     */
    public static String getModelImage(String model) {
        String image = AppConstants.DEFAULT_DEVICE_IMAGE;
        switch (model) {
            case "J100":
                image = DeviceImages.IMAGE_J100;
                break;
            case "U100":
                image = DeviceImages.IMAGE_U100;
                break;
            case "N100":
                image = DeviceImages.IMAGE_N100;
                break;
            case "PARAM100":
                image = DeviceImages.IMAGE_PARAM100;
                break;
            case "663":
                image = DeviceImages.IMAGE_663;
                break;
            case "500":
                image = DeviceImages.IMAGE_500;
                break;
            case "700":
                image = DeviceImages.IMAGE_700;
                break;
            case "6008":
                image = DeviceImages.IMAGE_6008;
                break;
            case "6009":
                image = DeviceImages.IMAGE_6009;
                break;
            case "6010":
                image = DeviceImages.IMAGE_6010;
                break;
            case "6011":
                image = DeviceImages.IMAGE_6011;
                break;
            case "6012":
                image = DeviceImages.IMAGE_6012;
                break;
            case "6013":
                image = DeviceImages.IMAGE_6013;
                break;
            case "6014":
                image = DeviceImages.IMAGE_6014;
                break;
            case "6015":
                image = DeviceImages.IMAGE_6015;
                break;
            case "6016":
                image = DeviceImages.IMAGE_6016;
                break;
            case "6017":
                image = DeviceImages.IMAGE_6017;
                break;
            case "6018":
                image = DeviceImages.IMAGE_6018;
                break;
            case "6019":
                image = DeviceImages.IMAGE_6019;
                break;
            case "6020":
                image = DeviceImages.IMAGE_6020;
                break;
            case "4006":
                image = DeviceImages.IMAGE_4006;
                break;
        }
        // Returns the default when no case matched, since image was preset before the switch.
        return image;
    }
}
