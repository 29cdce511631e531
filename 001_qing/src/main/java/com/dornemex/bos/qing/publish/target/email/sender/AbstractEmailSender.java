/*
 * Base for the email senders: it holds the pattern used to split a receiver list and builds the
 * HTML body that both subclasses send.
 */
package com.dornemex.bos.qing.publish.target.email.sender;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.publish.target.email.model.SendEmailBO;

public abstract class AbstractEmailSender implements IEmailSender{
	
	protected static final String RECEIVERSSPLIT = "\\;|\\,|\uFF1B|\uFF0C";
    
    /**
     * Puts the message text inside <pre> so its line breaks and spacing show as written. A styled
     * link button below it opens the runtime URL.
     */
    protected String getBodyHtmlContent(SendEmailBO sendEmail) {
        // The label is looked up by key in the theme's message bundle, with the given default as a
        // fallback.
        String enterQinganalysis = Messages.getMLS("enterQinganalysis", "进入轻分析查看", Messages.ProjectName.QING_THEME);
        StringBuilder sb = new StringBuilder();
        sb.append("<html>")
                .append("<body>")
                .append("<div style='font-family:Microsoft YaHei;width:100%; max-width:800px; display:inline-block; padding:10px; font-size:14px; text-decoration:none; '>")
                .append("<pre>").append(sendEmail.getContent()).append("</pre>")
                .append("<div style='padding-top:15px'>")
                .append("<a style='background:#5582f3; border-radius:14px; padding: 6px 12px;color:#fff;text-decoration:none;font-size:12px;' href='").append(sendEmail.getRuntimeUrl()).append("' rel='noopener' target='_blank'>").append(enterQinganalysis).append("</a>")
                .append("</div>")
                .append("</div>")
                .append("</body>")
                .append("</html>");
        return sb.toString();
    }
}
