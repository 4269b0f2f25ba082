package kr.co.callalin.mdev.android.push.local;

/**
 * A local push as Unity sends it in JSON: the message text, the meta JSON text (subject, force,
 * openStore) and the message type, the values the push handler reads from its extras.
 */
public class NPNotificationData
{
	public String message;
	public String meta;
	public int type;
}
