/*
 * A stateful mail sender: set the subject, body and optional attachment path, then call sendTo.
 * Settings persist across calls, so a reused instance still attaches the previous file unless the
 * path is reset to null. Each sendTo builds a fresh session from the host's hostname and port,
 * assembles a multipart message, and sends it. Every messaging and file error surfaces as a
 * SendFailedException.
 */
package org.zennoren.plugins.report.sender;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import javax.inject.Inject;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.graylog2.configuration.EmailConfiguration;

/**
 * Sends one mail, with the report PDF attached when an attachment is set, through the host's SMTP server.
 */
public class ReportSender {
    private final EmailConfiguration emailConfiguration;
    /**
     * Unset fields stay null: sendTo turns a null body into empty text and a null attachment path
     * into a mail with no attachment.
     */
    private String subject;
    private String body;
    private String attachmentPath;

    @Inject
    public ReportSender(EmailConfiguration emailConfiguration) {
        this.emailConfiguration = emailConfiguration;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public void sendTo(Set<String> recipients) throws SendFailedException {
        final Properties properties = new Properties();
        properties.put("mail.smtp.host", emailConfiguration.getHostname());
        // The port is put in as a String because Properties-based mail settings are read as
        // strings.
        properties.put("mail.smtp.port", String.valueOf(emailConfiguration.getPort()));
        try {
            // Session.getInstance creates a new session for each call rather than sharing the
            // default one.
            final MimeMessage message = new MimeMessage(Session.getInstance(properties));
            message.setFrom(new InternetAddress(emailConfiguration.getFromEmail()));
            // Each recipient becomes a TO address. A malformed address throws an AddressException,
            // which is a MessagingException, so it leaves the method as a wrapped
            // SendFailedException.
            for (String recipient : recipients) {
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
            }
            message.setSubject(subject);
            final MimeMultipart content = new MimeMultipart();
            final MimeBodyPart text = new MimeBodyPart();
            text.setText(body == null ? "" : body);
            content.addBodyPart(text);
            if (attachmentPath != null) {
                final MimeBodyPart attachment = new MimeBodyPart();
                // Declared as application/pdf, and always named report.pdf in the mail whatever
                // the file on disk is called.
                attachment.attachFile(new File(attachmentPath), "application/pdf", null);
                attachment.setFileName("report.pdf");
                content.addBodyPart(attachment);
            }
            message.setContent(content);
            Transport.send(message);
        } catch (SendFailedException e) {
            throw e;
        } catch (MessagingException | IOException e) {
            throw new SendFailedException("Sending the report mail failed: " + e.getMessage(), e);
        }
    }
}
