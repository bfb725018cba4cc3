// Stand-in for the outside SMTP server: GreenMail on 127.0.0.1, on the host's SMTP port, with POP3 to read the mail.
package standin;

import com.google.inject.Inject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.mail.internet.MimeMessage;

import org.graylog2.configuration.EmailConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class MailServer implements StandInServer {
    private static final Logger LOG = LoggerFactory.getLogger(MailServer.class);

    private final EmailConfiguration emailConfiguration;
    @Inject(optional = true)
    @Named("greenmail_pop3_port")
    private int pop3Port = 0;
    private GreenMail greenMail;

    @Inject
    public MailServer(EmailConfiguration emailConfiguration) {
        this.emailConfiguration = emailConfiguration;
    }

    @Override
    public void start() {
        // Mail is kept in memory and never passed on, unlike a real SMTP server; POP3 reads it
        // back.
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(emailConfiguration.getPort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(pop3Port, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        greenMail.start();
        emailConfiguration.setPort(greenMail.getSmtp().getPort());
        LOG.info("GreenMail SMTP on 127.0.0.1:{}, POP3 on 127.0.0.1:{} (each recipient's address is its login and password)",
                greenMail.getSmtp().getPort(), greenMail.getPop3().getPort());
    }

    /** The mail received so far. */
    public MimeMessage[] receivedMessages() {
        return greenMail.getReceivedMessages();
    }

    @Override
    public void close() {
        greenMail.stop();
    }
}
