/*
 * Wraps an XMPP connection adapter as the remote facade that clients bind to, forwarding
 * connection, status, chat, roster and privacy calls straight to that adapter. It also talks to
 * the underlying Smack connection directly to send raw packets, load and save vCards, run a user
 * search and read the message archive. The most recent instance is kept in a static field so other
 * code can reach it without a binder reference. Nicknames seen in loaded vCards go into a static
 * map shared by all instances. Archive results are cached per contact in an instance map.
 */
package com.soltefen.hyattziva.beem.service;

import android.os.RemoteException;
import android.util.Log;

import com.soltefen.hyattziva.beem.provider.ArchiveMessageManager;
import com.soltefen.hyattziva.beem.provider.ChatArchive;
import com.soltefen.hyattziva.beem.provider.HistoryMessage;
import com.soltefen.hyattziva.beem.service.aidl.IChatManager;
import com.soltefen.hyattziva.beem.service.aidl.IPrivacyListManager;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.beem.service.aidl.IXmppConnection;
import com.soltefen.hyattziva.beem.service.aidl.IXmppFacade;
import com.soltefen.hyattziva.beem.utils.PresenceType;
import com.soltefen.hyattziva.ui.BeemApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.search.UserSearchManager;

public class XmppFacade extends IXmppFacade.Stub {
    private final XmppConnectionAdapter mConnexion;
    private final String TAG = "XmppFacade";
    /**
     * Holds the instance set by the latest constructor call, so it is null until one facade has
     * been built.
     */
    private static XmppFacade theXmppFacade;

    /**
     * Static, so every facade instance shares one jid-to-nickname table. It is filled only as a
     * side effect of the vCard loads below.
     */
    private static HashMap<String, String> nickNameMap = new HashMap<String, String>();
    /**
     * Keyed by contact jid and filled by getChatArchiveMessages. Callers get this same map from
     * getHistoryMsgMap, not a copy.
     */
    private final Map<String, List<HistoryMessage>> historyMsgMap = new HashMap<String, List<HistoryMessage>>();

    //Instance of this class
    public static XmppFacade getXmppFacade() {
        if (theXmppFacade == null) {
            return null;
        }
        return theXmppFacade;
    }

    public XmppFacade(XmppConnectionAdapter connection) {
        // Publishing this before the connection field is set means getXmppFacade can hand out the
        // instance as soon as construction starts.
        theXmppFacade = this;
        mConnexion = connection;

    }

    //Get running XMPPConnection
    public Connection getConnection() {

        return mConnexion.getAdaptee();
    }


    public Map<String, List<HistoryMessage>> getHistoryMsgMap() {
        return historyMsgMap;
    }

    @Override
    public void changeStatus(int status, String msg) {
        mConnexion.changeStatus(status, msg);
    }

    @Override
    public void connectAsync() throws RemoteException {
        mConnexion.connectAsync();
    }

    @Override
    public void connectSync() throws RemoteException {
        mConnexion.connectSync();
    }

    @Override
    public IXmppConnection createConnection() throws RemoteException {
        return mConnexion;
    }

    @Override
    public void disconnect() throws RemoteException {
        mConnexion.disconnect();
    }

    @Override
    public IChatManager getChatManager() throws RemoteException {
        return mConnexion.getChatManager();
    }

    @Override
    public IRoster getRoster() throws RemoteException {
        return mConnexion.getRoster();
    }



    @Override
    public IPrivacyListManager getPrivacyListManager() {
        return mConnexion.getPrivacyListManager();
    }

    @Override
    public void sendPresencePacket(PresenceAdapter presence) throws RemoteException {
        // Only the presence type and the recipient are copied into the new packet. The status
        // text, priority and mode of the adapter are not sent.
        Presence p = new Presence(
                PresenceType.getPresenceTypeFrom(
                        presence.getType()));
        p.setTo(presence.getTo());
        // Send failures, including an unconnected connection, are logged here and not passed to
        // the remote caller.
        try {
            mConnexion.getAdaptee().sendPacket(p);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException sendPresencePacket:" + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.e(TAG, " Exception sendPresencePacket:" + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void call(String jid) throws RemoteException {

    }


    /**
     * Always returns a VCard object. If loading fails it comes back empty and no nickname is
     * recorded.
     */
    public VCard getVcardByJid(String jid) throws RemoteException  {

        VCard vcard = new VCard();
        if (mConnexion != null) {
            try {

                vcard.load(mConnexion.getAdaptee(), jid);
                // Caches the nickname, which may be null, so getNickNameByJid can answer later
                // without another vCard load.
                setNickName(jid, vcard.getNickName());
            } catch (XMPPException e) {
                Log.e(TAG, " >>> getVcardByJid()" + e);

            }
        }

        return vcard;
    }

    @Override
    public byte[] getVcardAvatar(String jid) throws RemoteException {

        // Stays null if the facade has no connection or if any step below throws, so callers must
        // handle a null avatar.
        byte[] avatarBytes = null;
        VCard vcard = new VCard();
        try {

            if (mConnexion != null) {
                vcard.load(mConnexion.getAdaptee(), jid);
                String hash = vcard.getAvatarHash();
                setNickName(jid, vcard.getNickName());
                // Only the first non-null hash seen for a jid is stored. Later calls never
                // overwrite it, even when the avatar changes.
                if(hash!=null && !BeemApplication.getAvatarHashMap().containsKey(jid)){
                    BeemApplication.getAvatarHashMap().put(jid, hash);
                }
                avatarBytes = vcard.getAvatar();
            }
        } catch (Exception e) {
            Log.e(TAG, " >>> getVcardAvatar()");

        }

        return avatarBytes;
    }


    // Lowercase hex encoding, two characters per byte
    public  String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The shift works on the byte after it is widened to int, so the mask keeps just the
            // high nibble. For 0xAB this gives 10, which maps to 'a'. The second pass below takes
            // 11, which maps to 'b', giving "ab".
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // The post-increment check lets the loop run exactly twice, first for the high nibble
            // and then for the low one.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }


    /**
     * SHA-1 gives 20 bytes, so the result is always a 40-character lowercase hex string.
     */
    public String SHA1(byte[] image) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash = null;
        md.update(image, 0,image.length);
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }






    /**
     * The user's own vCard is loaded first, so the other fields already on the server are kept
     * when it is saved back with the new image. The image is always labelled PNG whatever its real
     * format. The connection's avatarHash is set to the SHA-1 of the bytes before the save is
     * attempted.
     */
    public void updateAvatar(byte[] bitmapdata) {
        VCard vCard = new VCard();
        try {
            vCard.load(mConnexion.getAdaptee());
            mConnexion.avatarHash = SHA1(bitmapdata);
            vCard.setAvatar(bitmapdata,"image/png");
            vCard.save(mConnexion.getAdaptee());

        } catch (Exception e) {
               Log.i("Exception in updateAvatar", "" + e);
        }
    }







     /**
      * Overwrites any earlier entry for the jid, including with null.
      */
     public void setNickName(String jid, String nick) {
        nickNameMap.put(jid, nick);
    }

    public String getNickNameByJid(String jid) {
        return nickNameMap.get(jid);
    }


    /**
     * Unlike most methods here, an XMPPException is thrown to the caller instead of being logged.
     * The form fetch and the result query go to the same search service.
     */
    public ReportedData searchBuddyDetails(String searchStr) throws XMPPException {
        UserSearchManager usm = new UserSearchManager(mConnexion.getAdaptee());
        Form searchForm = usm.getSearchForm("search.im.company.example");

        Form answerForm = searchForm.createAnswerForm();
        // Marks the Name and Email fields as the ones the search text is matched against.
        answerForm.setAnswer("Name", true);
        answerForm.setAnswer("Email", true);

        answerForm.setAnswer("search", searchStr);
        return usm.getSearchResults(answerForm, "search.im.company.example");
    }


    // Loads the messages of the last two archived conversations with the given contact
    public List<HistoryMessage>  getChatArchiveMessages(String with)    {
        ArchiveMessageManager amm = new ArchiveMessageManager(mConnexion.getAdaptee());

        ArrayList<HistoryMessage> archiveHistoryList= new ArrayList<HistoryMessage>();

        try {

            Log.i("XmppFacade.getChatArchiveMessages()", ">>>BEGIN");

            int start = 0;
            List<ChatArchive> archiveList = amm.getArchiveMessages(with);
            // Limits the fetch to the last two collections in the order the manager returned them.
            // For 5 collections start is 3, so indexes 3 and 4 are read. For 2 or fewer, start is
            // 0 and every collection is read.
            if (archiveList.size() - 2 > 0) {
                start = archiveList.size() - 2;
            } else {
                start = 0;
            }

            for (int index = start; index < archiveList.size(); index++) {
                ChatArchive chat = archiveList.get(index);
                // Each collection is fetched in turn by its start value, and the messages are
                // appended in collection order.
                ArrayList<HistoryMessage> tempList = amm.getArchiveMessagesHistory(with, chat.getStart());
                for (HistoryMessage history : tempList) {
                    archiveHistoryList.add(history);
                }

            }
            Log.i("XmppFacade.getChatArchiveMessages()", ">>>END");
        } catch (XMPPException e) {

            e.printStackTrace();
        }

        // Runs even after an exception, so the cache may hold a partial or empty list for the
        // contact.
        historyMsgMap.put(with, archiveHistoryList);
        return archiveHistoryList;
    }

    /**
     * Fetches one archived conversation identified by its start value. The result is null if the
     * archive request fails.
     */
    public ArrayList<HistoryMessage>  getArchiveMessagesHistory(String with, String start, int max)    {
        ArchiveMessageManager amm = new ArchiveMessageManager(mConnexion.getAdaptee());

        ArrayList<HistoryMessage> archiveList = null;

        try {

            Log.i("XmppFacade.getArchiveMessagesHistory()", ">>> BEGIN ....");
            archiveList = amm.getArchiveMessagesHistory(with, start);
            Log.i("XmppFacade.getArchiveMessagesHistory()", ">>>END");

        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return archiveList;
    }



  public void sendMsg(org.jivesoftware.smack.packet.Message msg)
  {

      // Unlike the other send methods, this one silently drops the message when the connection is
      // not connected.
      if(mConnexion.getAdaptee().isConnected())
      {

          try {

              mConnexion.getAdaptee().sendPacket(msg);

          } catch (IllegalStateException e) {
              Log.e(TAG, "IllegalStateException sendMsg:" + e.getMessage());
              e.printStackTrace();
          }
          catch (Exception e) {
              Log.e(TAG, " Exception sendMsg:" + e.getMessage());
              e.printStackTrace();
          }

      }
  }


    /**
     * Sends the given presence unchanged. Failures are only logged.
     */
    public void sendAddContactPacket(Presence p){

        try {
            mConnexion.getAdaptee().sendPacket(p);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException occur sendAddContactPacket"+e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.e(TAG, "Exception occur sendAddContactPacket" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Sends the roster packet unchanged. Failures are only logged, so the caller cannot tell
     * whether the roster change left.
     */
    public void sendRosterPacket(RosterPacket rosterPacket) {
        try
        {

            mConnexion.getAdaptee().sendPacket(rosterPacket);
        }
        catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException occur sendRosterPacket" + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.e(TAG, "Exception occur sendRosterPacket" + e.getMessage());
            e.printStackTrace();
        }

    }


}
