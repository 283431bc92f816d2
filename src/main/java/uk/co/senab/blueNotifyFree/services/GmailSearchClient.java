package uk.co.senab.blueNotifyFree.services;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SearchTerm;

import com.googlecode.gmail4j.GmailException;
import com.googlecode.gmail4j.javamail.ImapGmailClient;
import com.googlecode.gmail4j.javamail.ImapGmailConnection;
import com.googlecode.gmail4j.javamail.ImapGmailLabel;

/**
 * The gmail4j IMAP client with what GmailIntentService needs beyond it: a search of the inbox by
 * a mail query ("is:unread", "from:x", "(from:x OR from:y)", all terms joined by AND), and moving
 * the found messages, by number, to the trash or out of the inbox (archive). The server searches
 * by flag; senders are matched here, as a part of the address or name (IMAP servers differ on FROM).
 */
public class GmailSearchClient extends ImapGmailClient {

	/** The inbox's message numbers that match the query. */
	public int[] search(String query) {
		SearchTerm unread = null;
		List<SearchTerm> anyFrom = new ArrayList<SearchTerm>();
		for (String token : query.replace("(", " ").replace(")", " ").split("\\s+")) {
			if (token.equals("is:unread")) {
				unread = new FlagTerm(new Flags(Flags.Flag.SEEN), false);
			} else if (token.startsWith("from:")) {
				anyFrom.add(new FromStringTerm(token.substring(5)));
			}
		}
		SearchTerm from = anyFrom.isEmpty() ? null : new OrTerm(anyFrom.toArray(new SearchTerm[0]));
		Folder inbox = openInbox(Folder.READ_ONLY);
		try {
			List<Integer> numbers = new ArrayList<Integer>();
			for (Message message : unread != null ? inbox.search(unread) : inbox.getMessages()) {
				if (from == null || from.match(message)) {
					numbers.add(message.getMessageNumber());
				}
			}
			int[] result = new int[numbers.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = numbers.get(i);
			}
			return result;
		} catch (MessagingException e) {
			throw new GmailException("Failed to search the inbox", e);
		} finally {
			closeFolder(inbox);
		}
	}

	public void moveToTrash(int[] numbers) {
		moveOutOfInbox(numbers, ImapGmailLabel.TRASH);
	}

	public void archive(int[] numbers) {
		moveOutOfInbox(numbers, ImapGmailLabel.ALL_MAIL);
	}

	/** Copies the messages to the label's folder, then removes them from the inbox. */
	private void moveOutOfInbox(int[] numbers, ImapGmailLabel label) {
		Folder inbox = openInbox(Folder.READ_WRITE);
		try {
			Message[] messages = inbox.getMessages(numbers);
			if (label != ImapGmailLabel.ALL_MAIL) {
				inbox.copyMessages(messages, inbox.getStore().getFolder(label.getName()));
			}
			inbox.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
		} catch (MessagingException e) {
			throw new GmailException("Failed to move messages to " + label.getName(), e);
		} finally {
			closeFolder(inbox);
		}
	}

	private Folder openInbox(int mode) {
		try {
			Store store = ((ImapGmailConnection) connection).openGmailStore();
			Folder inbox = store.getFolder(ImapGmailLabel.INBOX.getName());
			inbox.open(mode);
			return inbox;
		} catch (MessagingException e) {
			throw new GmailException("Failed to open the inbox", e);
		}
	}
}
