package unnamed;

/**
 * The app's view of the earbud's cipher card: which cipher (default key, seed or meeting key) the
 * earbud is using.
 */
public class CardController {

    /**
     * The earbud accepted the app (the app verification answered code 10): the functions gated by
     * AppSignatureChecker, such as the seeds, may be used until the earbud disconnects.
     */
    public static void onVerified() {
        AppSignatureChecker.verified = true;
    }

    /**
     * A cipher result arrived that no screen is waiting for any more (it timed out there): the
     * earbud may have switched its cipher anyway, so its current cipher is read again.
     */
    public static void onStaleResult() {
        MeetingCipherSync.syncMeetingCipher();
    }
}
