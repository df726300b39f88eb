package talvimex.sip.contacts;

/**
 * Shell: API levels below 14, which this app no longer meets.
 */
public class ContactsUtils8 extends ContactsUtils14 {
}
