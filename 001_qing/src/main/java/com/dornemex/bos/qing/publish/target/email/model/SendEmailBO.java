/*
 * Carries everything one send needs in one object: the sender's account, password, host, send
 * type, SSL flag and port, plus the message subject, receivers, content and runtime URL. All of it
 * is plain fields with paired getters and setters and no checks.
 */
package com.dornemex.bos.qing.publish.target.email.model;

public class SendEmailBO {

    private String senderAccount;

    private String senderPwd;
    
    private String senderSmtpHost;
    
    /**
     * Null until set; EmailSendTypeEnum.fromPersistence is where an empty stored value becomes
     * smtp.
     */
    private EmailSendTypeEnum senderSendType;

    /**
     * A primitive, so it is false until set.
     */
    private boolean senderIsSSL;

    /**
     * A primitive int, so it is 0 until set.
     */
    private int senderPort;

    private String subject;

    private String receivers;

    private String content;

    private String runtimeUrl;
    
    public String getSenderAccount() {
		return senderAccount;
	}

	public void setSenderAccount(String senderAccount) {
		this.senderAccount = senderAccount;
	}

	public String getSenderPwd() {
		return senderPwd;
	}

	public void setSenderPwd(String senderPwd) {
		this.senderPwd = senderPwd;
	}

	public String getSenderSmtpHost() {
		return senderSmtpHost;
	}

	public void setSenderSmtpHost(String senderSmtpHost) {
		this.senderSmtpHost = senderSmtpHost;
	}

	public EmailSendTypeEnum getSenderSendType() {
		return senderSendType;
	}

	public void setSenderSendType(EmailSendTypeEnum senderSendType) {
		this.senderSendType = senderSendType;
	}

	public boolean getSenderIsSSL() {
		return senderIsSSL;
	}

	public void setSenderIsSSL(boolean senderIsSSL) {
		this.senderIsSSL = senderIsSSL;
	}

	public int getSenderPort() {
		return senderPort;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public String getContent() {
        return content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public String getRuntimeUrl() {
        return runtimeUrl;
    }

    public void setRuntimeUrl(String runtimeUrl) {
        this.runtimeUrl = runtimeUrl;
    }
}
