/*
 * Stores one mail account configuration as a LitePal row. The row holds display names, account and
 * password, and an IMAP server and an SMTP server, each described by host, port and SSL flag. The
 * class declares no constructor, so Java supplies the public no-argument one. Every value
 * therefore arrives through the chained setters, and the two servers are each set as a single
 * group of three.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalConfig extends LitePalSupport implements Comparable<LocalConfig> {

    private String uuid;
    private String type;
    private String mailName;
    private String nickName;
    private String account;
    private String password;
    private String imapHost;
    /**
     * An int port reads 0 until setIMAP is called; the same holds for smtpPort.
     */
    private int imapPort;
    private boolean imapSSL;
    private String smtpHost;
    private int smtpPort;
    private boolean smtpSSL;

    public String getAccount() {
        return account;
    }

    public String getIMAPHost() {
        return imapHost;
    }

    public int getIMAPPort() {
        return imapPort;
    }

    public String getMailName() {
        return mailName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    public String getSMTPHost() {
        return smtpHost;
    }

    public int getSMTPPort() {
        return smtpPort;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isIMAPSSL() {
        return imapSSL;
    }

    public boolean isSMTPSSL() {
        return smtpSSL;
    }

    public LocalConfig setAccount(String account) {
        this.account = account;
        return this;
    }

    /**
     * Sets host, port and SSL flag together in one call, as there is no setter for any of them
     * alone. The port is stored without a range check.
     */
    public LocalConfig setIMAP(String imapHost, int imapPort, boolean imapSSL) {
        this.imapHost = imapHost;
        this.imapPort = imapPort;
        this.imapSSL = imapSSL;
        return this;
    }

    public LocalConfig setMailName(String mailName) {
        this.mailName = mailName;
        return this;
    }

    public LocalConfig setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public LocalConfig setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Sets the three SMTP values together, following the same pattern as setIMAP, again with no
     * check on the port.
     */
    public LocalConfig setSMTP(String smtpHost, int smtpPort, boolean smtpSSL) {
        this.smtpHost = smtpHost;
        this.smtpPort = smtpPort;
        this.smtpSSL = smtpSSL;
        return this;
    }

    public LocalConfig setType(String type) {
        this.type = type;
        return this;
    }

    public LocalConfig setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public int compareTo(LocalConfig o) {
        return 0;
    }
}
