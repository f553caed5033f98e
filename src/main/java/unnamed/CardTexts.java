/*
 * Holds the message shown when no earbud security card is detected.
 */
package unnamed;

/**
 * Texts about the earbud's security card.
 */
public class CardTexts {
    public static String noCard = "未检测到耳机安全卡";
}
