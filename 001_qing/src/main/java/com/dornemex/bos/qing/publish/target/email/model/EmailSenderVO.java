package com.dornemex.bos.qing.publish.target.email.model;

/**
 * A user's mail sender: account, password, server and how to send (SMTP or Exchange).
 */
public class EmailSenderVO {

    /**
     * The public key a client encrypts a sender password with (X.509, Base64).
     */
    public static final String RSAPUBLICENCRYPT = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9SDhwPNk1Uwx3uZ/8ZGhmMFcB6xb9vPmZvZ79bVEdlF9trgDL"
            + "e6zPTe0ArsCkynCZ4eQtO2XhrD/K2TplWfT8Z/bR/2/NVYcMOifgEYUpMMTHKVNRo0Q+x9mTYe///VyQBKwfeFSV"
            + "jXvtxoQDhHSHEQLI2oUqFsoGdEumFe5TmQIDAQAB";

    /**
     * The private key that decrypts a sender password (PKCS#8, Base64).
     */
    public static final String RSAPRIVATEDECRYPT = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAL1IOHA82TVTDHe5n/xkaGYwVwHrFv28+Zm9nv1t"
            + "UR2UX22uAMt7rM9N7QCuwKTKcJnh5C07ZeGsP8rZOmVZ9Pxn9tH/b81Vhww6J+ARhSkwxMcpU1GjRD7H2ZNh7//9"
            + "XJAErB94VJWNe+3GhAOEdIcRAsjahSoWygZ0S6YV7lOZAgMBAAECgYAD+oi/kVl3EwvrrUSPVeSSKIT24Nu8F9xe"
            + "3qBnatm6zwIaXsvtjBsQGrvKTmIO2xnUnn7lUSt6KrqPWH4NLSHtGLOgvLxESAg0M1ezpA/hQkmJNikICn5C5LQZ"
            + "aQ8M6htlUcYoTis5I0e0D58IQJHo1tggDk9bvO3v6KnHbcL9GwJBAPrMujdfUnMg8RuVONAZS5iMnKyoPnHgDumX"
            + "tyQ31FOQUJKI5tFomcAD36Qd5YTaklE5t9ihD5XuSVuVn8+36A8CQQDBNPNodS/hsgac+jQhoJhwa7K96cHBaCQ9"
            + "0KDmP3z2KWVRg/VZokrpdEmaaY9gPIj9+O5pKCdPRRM+S5ks56HXAkEAprCHW+IpBIfyeCi3t+f4DI34W/D+f+Ux"
            + "RCQn/xR0NI4IXzxKXQgumCZ677NHJwO2l/HKtVpm53mWnB5YN1C+FQJAQDkyxEFYFkUQT7QYCimRIqWaN+jxQDI3"
            + "AdlM8tyd1FH0XQFpWE9LaYj/QnXedBYLT6kkzw3K613BxM5qb3Pb5wJBAOVARjWIs5K6HGdQGsSASgTk+9xFti7l"
            + "TW4hrbjHTHPxQi6z1xrDdqhfNz91k/JIn8mdUSPAye3I1YUQG2N2LRs=";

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
