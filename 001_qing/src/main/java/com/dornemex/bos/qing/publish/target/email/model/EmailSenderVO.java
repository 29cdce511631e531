package com.dornemex.bos.qing.publish.target.email.model;

import com.dornemex.bos.qing.util.InstallKeys;

/**
 * A user's mail sender: account, password, server and how to send (SMTP or Exchange).
 */
public class EmailSenderVO {

    /**
     * The public key a client encrypts a sender password with (X.509, Base64): this
     * installation's, from InstallKeys.
     */
    public static final String RSAPUBLICENCRYPT = InstallKeys.get("rsa.public");

    /**
     * The private key that decrypts a sender password (PKCS#8, Base64): this installation's, from
     * InstallKeys.
     */
    public static final String RSAPRIVATEDECRYPT = InstallKeys.get("rsa.private");

    private String id;

    private String userId;

    private String name;

    private String account;

    private String pwd;

    private String smtpHost;

    private boolean isSSL;

    private int port;

    private EmailSendTypeEnum sendType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public boolean isSSL() {
        return isSSL;
    }

    public void setSSL(boolean isSSL) {
        this.isSSL = isSSL;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public EmailSendTypeEnum getSendType() {
        return sendType;
    }

    public void setSendType(EmailSendTypeEnum sendType) {
        this.sendType = sendType;
    }
}
