/*
 * Turns each chat message row of a cursor into a list item, choosing a text, media thumbnail, map,
 * audio or sticker layout from the start of the message body. newView inflates the item and caches
 * its child views in a MessageListItemViews holder stored as the view tag. getView wires the
 * translate and original toggles, moves the cursor, then calls bindView, which reads a SipMessage
 * from the current row and fills the holder. setPhotoSide puts the avatar and bubble at the right
 * for outgoing rows and at the left for incoming ones. checkDate and checkBody hold the rows
 * ticked while MessageFragment's Delete button is visible, and that button's label shows their
 * count.
 */
package com.WellaLin.ui.messages;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.Contacts.NgnContact;
import com.WellaLin.R;
import com.WellaLin.api.SipMessage;
import com.WellaLin.api.SipUri;
import com.WellaLin.models.CallerInfo;
import com.WellaLin.ui.SipHome;
import com.WellaLin.utils.Global;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.SipChatManage;
import com.WellaLin.utils.SmileyParser;
import com.WellaLin.utils.Utils;
import com.WellaLin.widgets.contactbadge.QuickContactBadge;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class MessageAdapter extends ResourceCursorAdapter {

    /**
     * Static, so it is shared by every adapter instance. Both translation click handlers in
     * getView set it to false before they write the new translation state.
     */
    public static boolean isAdapterReload=true;
    /**
     * Static position of the row whose translate or original toggle was last tapped; stays -1
     * until a toggle is tapped.
     */
    public static int targetPosition = -1;
    /**
     * 12-hour time with an AM/PM marker, used only for messages dated today. Example: 21:05 prints
     * as "09:05 PM".
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm aa");
    /**
     * Day, month and two-digit year. The strings it produces are compared to decide whether a
     * message was sent today.
     */
    private static final SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yy");

	Calendar calendar;
	Global global;
	HashMap<Integer, String> subHash = null;

	TextAppearanceSpan mTextSmallSpan;


	private CallerInfo personalInfo;
    final int unique_tag = 101;
    final int from_tag = 330;
    /**
     * Ticked rows, stored as the decimal string of each message's epoch-millisecond date. A
     * recycled checkbox is restored by looking up its row's date here.
     */
    public ArrayList<String> checkDate;
	/**
	 * Bodies of the ticked rows, added together with checkDate but removed by value.
	 */
	public ArrayList<String> checkBody;
	/**
	 * Lowercased and joined to a sticker id with "_" to build the drawable name looked up in
	 * bindView.
	 */
	public static final String STICKER_IDENTIFER="STICKER";
	/**
	 * Body prefixes that route a row into the media branch of bindView. Each key is matched with
	 * startsWith.
	 */
	public static final String ImageFile_key = "ImageFile";
	public static final String VideoFile_key = "VideoFile";
	public static final String AudioFile_key = "AudioFile";
	public static final String MapLocation_key = "LOCATION";


	/**
	 * Field separator inside media message bodies. bindView reads fields 1 to 3, and field 3 is
	 * the file name.
	 */
	public static final String ImageFileSapator = "@@!@!!@!@@";
	public static final String LocationSapator = "@@&&@@&&@@&@@";


	/**
	 * A flags value of 0 means the base adapter registers no content observer of its own on the
	 * cursor.
	 */
	public MessageAdapter(Context context, Cursor c) {
		
		super(context, R.layout.message_list_item, c, 0);
		mTextSmallSpan = new TextAppearanceSpan(context,android.R.style.TextAppearance_Small);
		
		// Caller info for the device owner. Outgoing rows pass its contact URI to the avatar
		// badge.
		personalInfo = CallerInfo.getCallerInfoForSelf(mContext);
		
		Utils.le("", "Message Adapter contructor");
		
		Utils.getProfilePic(mContext);

		intialArr();
		}

	/**
	 * Creates both selection lists, or empties them if they already exist, so a new adapter starts
	 * with nothing ticked.
	 */
	void intialArr() {
		if (checkDate == null)
			checkDate = new ArrayList<String>();
		else
			checkDate.clear();
		if (checkBody == null)
			checkBody = new ArrayList<String>();
		else

			checkBody.clear();

	}

	/**
	 * Moves the given moment back one calendar day in the default time zone. Calendar rolls across
	 * month and year boundaries, so the first day of a month becomes the last day of the month
	 * before.
	 */
	public static Date subtractDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, -1);
		return cal.getTime();
	}

	/**
	 * Fills one recycled item from the cursor's current row. Calls must come through getView,
	 * which positions the cursor first. Every visibility, image and check state is set on each
	 * call, because the view may still carry state from a different message.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// The holder is set only by newView. A view not built there has no tag, and the code below
		// would fail.
		final MessageListItemViews tagView=(MessageListItemViews)view.getTag();
		if (checkDate == null)
			checkDate = new ArrayList<String>();

		if (checkBody == null)
			checkBody = new ArrayList<String>();

		// Wraps the row the cursor is currently on. getView has already moved the cursor to the
		// row's position.
		final SipMessage msg = new SipMessage(cursor);
		msg.getRemoteNumber();

		// get the number and created date
		String numberfull = msg.getFrom();
		String fullsender=msg.getFullFrom();

		long date = msg.getDate();

		String uniqui_id = msg.getUnique_id();
		// get the massage content
		String  subject = msg.getBodyContent();
		String errorTxt = msg.getErrorContent();

		msg.getMimeType();
		int deliverStatus = msg.getStatus();
		msg.getType();

		// A row whose body equals this marker, ignoring case, is collapsed: the bubble and avatar
		// are hidden and nothing else is bound.
		if ("#@#A2NEWGROUPB2#@#".equalsIgnoreCase(subject)) {
			// group creation marker: nothing is shown for this row
			tagView.containterBlock.setVisibility(View.GONE);
			tagView.quickContactView.setVisibility(View.GONE);
		}

		else {
			// The marker branch may have hidden these views in an earlier binding, so they are
			// shown again here.
			tagView.containterBlock.setVisibility(View.VISIBLE);
			tagView.quickContactView.setVisibility(View.VISIBLE);
			// State 0 shows the original body and 1 shows the translated text, with the checked
			// toggle in the first color and the other toggle in the second. Any other value keeps
			// the body read above and leaves both toggles as the recycled view had them.
			int translatetype = msg.getTranslate_state();
			// Set true only when a stored audio file is shown. setPhotoSide then picks the
			// centered balloon background.
			boolean isBooleanchanged=false;
			switch (translatetype) {
			case 0:
				subject = msg.getBodyContent();
				tagView.origalview.setChecked(true);
				tagView.translateview.setChecked(false);
				setTextColor(tagView.origalview, Color.parseColor("#31ee97"));
				setTextColor(tagView.translateview, Color.parseColor("#eec258"));
				break;
			case 1:
				subject = msg.getTranslate();
				tagView.origalview.setChecked(false);
				tagView.translateview.setChecked(true);

				setTextColor(tagView.translateview, Color.parseColor("#31ee97"));
				setTextColor(tagView.origalview, Color.parseColor("#eec258"));

				break;
			}

			// updating the group name on Settings class

			if (msg.getGroupName() != null
					&& msg.getGroupName().trim().length() > 0) {
				Utils.e("", Settings.GROUP_NAME
						+ "<--------Inside Bind view Group Name is ---- > "
						+ msg.getGroupName());
				// The most recently bound row with a non-blank group name overwrites this global,
				// so its value depends on which rows were bound last.
				Settings.GROUP_NAME = msg.getGroupName();

			}

			String datee="";
				 // Today's date and the message date are formatted the same way and compared.
				 // Equal strings mean the same calendar day, giving for example "Today 09:05 PM".
				 // Any other day gets an abbreviated relative phrase at one-minute resolution.
				 String today = dayFormatter.format(new Date());
				
				 String msgDate = dayFormatter.format(msg.getDate());
				
				if(today.equalsIgnoreCase(msgDate))
				{
					 datee = "Today "+dateFormatter.format(new Date(date));
					 
				}
				else
				{
					int flags = DateUtils.FORMAT_ABBREV_RELATIVE;
					String day = (String) DateUtils.getRelativeTimeSpanString(
							date, System.currentTimeMillis(), 60 * 1000L, flags);
					datee=day;
				}

			tagView.dateView.setText(datee);
			// Hidden by default, so an incoming row recycled from an outgoing one shows no tick.
			tagView.deliveredIndicator.setVisibility(View.GONE);
			if (msg.isOutgoing()) {
				Utils.le("", "mess incaditor " + deliverStatus);
				tagView.deliveredIndicator.setVisibility(View.VISIBLE);
				// Status values 0 to 3 map to single, double, offline and read ticks. Any other
				// value keeps the image the recycled view already showed.
				switch (deliverStatus) {

				case 0:
					tagView.deliveredIndicator
							.setImageResource(R.drawable.tick_single);
					break;
				case 1:
					tagView.deliveredIndicator
							.setImageResource(R.drawable.tick_double);
					break;
				case 2:
					tagView.deliveredIndicator
							.setImageResource(R.drawable.tick_offline);
					break;
				case 3:
					tagView.deliveredIndicator
							.setImageResource(R.drawable.tick_read);
					break;

				}

			}

			// The error line appears only when the error text is non-null and non-empty.
			if (TextUtils.isEmpty(errorTxt)) {
				tagView.errorView.setVisibility(View.GONE);
			} else {
				tagView.errorView.setVisibility(View.VISIBLE);
				tagView.errorView.setText(errorTxt);
			}

			// setPhotoSide reads this checkbox visibility later, so it must be set before
			// setPhotoSide is called below.
			if (MessageFragment.Delete.getVisibility()==View.VISIBLE) {
				tagView.CheckBox.setVisibility(View.VISIBLE);

			} else {

				tagView.CheckBox.setVisibility(View.GONE);
			}
			// The box is cleared first, then ticked if this row's date string is in checkDate.
			// Because selection is keyed by date, two messages with the same millisecond date tick
			// together.
			tagView.CheckBox.setChecked(false);
			if (checkDate != null && checkDate.size() > 0) {
				Utils.e("", "Check box conditon --- " +checkDate.contains(String
						.valueOf(msg.getDate())));
				tagView.CheckBox.setChecked(checkDate.contains(String
						.valueOf(msg.getDate())));

			}

			// A new listener is set on each bind so it captures this row's message. Ticking
			// appends the body and the date. Unticking removes the first equal body and date, but
			// only if the date is present. The button label then shows the count, for example
			// "Delete (2)".
			tagView.CheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tagView.CheckBox.isChecked()) {

						checkBody.add(msg.getBodyContent());
						checkDate.add(String.valueOf(msg.getDate()));

					}
					else {
						if (checkDate.contains(String.valueOf(msg.getDate()))) {
							checkBody.remove(msg.getBodyContent());
							checkDate.remove(String.valueOf(msg.getDate()));
						}
					}

					Log.e("MsgAdptr", "checkBody" + checkBody.toString());
					Log.e("MsgAdptr", "checkBody" + checkDate.toString());

					MessageFragment.Delete.setText("Delete (" + checkDate.size() + ")");
				}
			});
		
				 // Set true only for stickers. setPhotoSide then makes the bubble background
				 // transparent.
				 boolean ishideBackground=false;
				 tagView.chatImageview.refreshDrawableState();
				// Media branch: the body starts with one of the four keys or ends with ".mp4". The
				// text view is hidden and the image frame shown instead.
				if(subject.startsWith(ImageFile_key) || subject.startsWith(VideoFile_key) || 
						subject.endsWith(".mp4")|| subject.startsWith(AudioFile_key)
						|| subject.startsWith(MapLocation_key))
				
				{
					tagView.FramechatImageview.setVisibility(View.VISIBLE);
					tagView.contentView.setVisibility(View.GONE);
					tagView.chatImageviewIcon.setVisibility(View.GONE);
					// The body is split on the separator, and fields 1 to 3 are joined again with
					// field 3 trimmed. Example: a body with four fields "ImageFile", "a", "b",
					// "c.png" gives "a<sep>b<sep>c.png". With fewer than three fields the result
					// stays empty.
					String arrTemp[] = msg.getBodyContent().split(
							MessageAdapter.ImageFileSapator);
					String fcontentTemp = "";

					Log.e("", "msg.getBodyContent()----" + msg.getBodyContent());
					// getting the thumnails image
					if (arrTemp.length > 3)
						fcontentTemp = arrTemp[1] +MessageAdapter.ImageFileSapator +
								arrTemp[2] + MessageAdapter.ImageFileSapator
								+ arrTemp[3].trim();
					else if (arrTemp.length > 2)
						fcontentTemp = arrTemp[1] + MessageAdapter.ImageFileSapator +
								arrTemp[2];
					// If the body does not already contain the fixed upload base address, the same
					// fields are rebuilt with that base in front. Bodies with at least three
					// fields therefore yield an absolute address.
					if (!msg.getBodyContent().contains(
							"http://www.voip-service.example/switch5/API-JSON/uploads/"))
					
					{
						if (arrTemp.length > 3)
							fcontentTemp = "http://www.voip-service.example/switch5/API-JSON/uploads/" +
								arrTemp[1] + MessageAdapter.ImageFileSapator +
								arrTemp[2] + MessageAdapter.ImageFileSapator
								+ arrTemp[3].trim();
						else if (arrTemp.length > 2)
							fcontentTemp = "http://www.voip-service.example/switch5/API-JSON/uploads/" +
								arrTemp[1] + MessageAdapter.ImageFileSapator +
								arrTemp[2];
					}
					
					// Any "mp4" in the address gets ".png" appended to name its preview image and
					// shows the play icon. A ".png" shows the camera icon. Otherwise the icon
					// image is left unchanged.
					if (fcontentTemp.contains("mp4")) {
						fcontentTemp = fcontentTemp + ".png";
						tagView.chatImageviewIcon
								.setImageResource(R.drawable.play_v);
					} else if (fcontentTemp.contains(".png")) {
						tagView.chatImageviewIcon
								.setImageResource(R.drawable.cam);

					}
					
					// Taken when SipChatManage.checkFilexist reports the body's file. The
					// thumbnail is then built from the local copy rather than downloaded.
					if (SipChatManage.checkFilexist(subject)) {

						// Field 3 is read as the file name, so bodies reaching this point must
						// have at least four fields.
						String arr[] = subject.split(
								MessageAdapter.ImageFileSapator);
						// resolveInFolder returns null when the name does not resolve inside the
						// image folder. In that case the image and video branches are skipped.
						String fcontent = resolveInFolder(Settings.ImageFolderPath, arr[3].trim());
						if (fcontent != null && subject.startsWith(ImageFile_key)) {
							Log.e("", "inside more image field  " + fcontent);
							// The whole file is decoded, then cropped and scaled to a 400 by 400
							// bitmap shown in a 400 by 400 view.
							Bitmap ThumbImage = ThumbnailUtils
									.extractThumbnail(
											BitmapFactory.decodeFile(fcontent),
											400, 400);
							tagView.chatImageviewIcon.setVisibility(View.VISIBLE);
							tagView.chatImageview.getLayoutParams().height =400;
							tagView.chatImageview.getLayoutParams().width =400;
							tagView.chatImageview.requestLayout();
							tagView.chatImageview.setImageBitmap(ThumbImage);
						}
						else  if (fcontent != null && subject.startsWith(VideoFile_key)) {

							// MINI_KIND asks for a small frame from the video. If no frame comes
							// back, the view keeps its previous image and size.
							Bitmap ThumbImage = ThumbnailUtils.createVideoThumbnail(fcontent,
							MediaStore.Images.Thumbnails.MINI_KIND);
							if (ThumbImage != null) {
								tagView.chatImageviewIcon.setVisibility(View.VISIBLE);
								tagView.chatImageview.getLayoutParams().height = 400;
								tagView.chatImageview.getLayoutParams().width = 400;
								tagView.chatImageview.requestLayout();
								tagView.chatImageview.setImageBitmap(ThumbImage);
							}
						}
						
						else  if (subject.startsWith(AudioFile_key)) {
							tagView.chatImageview.setImageResource(R.drawable.play_audio);
							tagView.chatImageview.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
							tagView.chatImageview.getLayoutParams().width =ViewGroup.LayoutParams.WRAP_CONTENT;
							tagView.chatImageview.requestLayout();
							isBooleanchanged=true;
						}

						}
					// Otherwise setting the image view from downloading file
					else    if (!subject.startsWith(AudioFile_key) && !subject.endsWith(".3gp"))
					{
					if(subject.startsWith(MapLocation_key) )
					{
						tagView.chatImageview.setImageResource(R.drawable.downloadphoto_map);
						tagView.chatImageview.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
						tagView.chatImageview.getLayoutParams().width =ViewGroup.LayoutParams.WRAP_CONTENT;
						tagView.chatImageview.requestLayout();	
					}else if (!subject.startsWith(AudioFile_key))					
					{
						// String.replace changes every "uploads" in the address, so the segment
						// "uploads/name" becomes "thumbnails/name". The image loader fetches that
						// address into the view asynchronously.
						SipHome.imageLoader.displayImage(fcontentTemp.replace("uploads","thumbnails"), tagView.chatImageview,
								SipHome.options,SipHome.animateFirstListener);
						tagView.chatImageviewIcon.setVisibility(View.VISIBLE);
						tagView.chatImageview.getLayoutParams().height =400;
						tagView.chatImageview.getLayoutParams().width =400;
						tagView.chatImageview.requestLayout();
						}
					}
					else
					{
						tagView.chatImageview.setImageResource(R.drawable.downloadphoto_music);
						tagView.chatImageview.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
						tagView.chatImageview.getLayoutParams().width =ViewGroup.LayoutParams.WRAP_CONTENT;
						tagView.chatImageview.requestLayout();
					}
				}
					else if (!subject.startsWith("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##")){
						 tagView.FramechatImageview.setVisibility(View.GONE);
						 tagView.contentView.setVisibility(View.VISIBLE);
					// plain chat text
					tagView.contentView.setText(subject == null ? "": SipChatManage.getChatSimpletext(context, subject));
					}
					else if (subject.startsWith("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##")){
						 tagView.FramechatImageview.setVisibility(View.VISIBLE);
						 tagView.contentView.setVisibility(View.GONE);
						 tagView.chatImageview.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
						 tagView.chatImageview.getLayoutParams().width =ViewGroup.LayoutParams.WRAP_CONTENT;
						 tagView.chatImageview.requestLayout();
						 Bitmap stickrbitmap=null;
						 tagView.chatImageviewIcon.setVisibility(View.GONE);
						 String []temp = subject.split("##S!@!T!@!I!@!C!@!K!@!E!@!R##");
						 // sticker drawables are named "sticker_<id>"
						 String stickerName=STICKER_IDENTIFER.toLowerCase()+"_"+temp[1];
						 // Looks up the drawable by name, for example id "Smile3" becomes
						 // "sticker_smile3". getIdentifier returns 0 when no such drawable exists.
						 // decodeResource then yields null and the image is not replaced.
						 int img = context.getResources().getIdentifier(context.getPackageName()+":drawable/"+ stickerName.toLowerCase(),null,null);
						 ishideBackground=true;
						stickrbitmap = BitmapFactory.decodeResource(mContext.getResources(),img);	
						tagView.contentView.setVisibility(View.GONE);
						if(stickrbitmap!=null)
						tagView.chatImageview.setImageBitmap(stickrbitmap);
						
						
					}
			
			// Outgoing messages point the arrow left with the photo on the
			// right side; incoming messages do the opposite.
			
			String url = "file:///android_asset/avatar_1.png";
			// The LEFT arrow places the avatar at the parent's right. Outgoing rows also carry the
			// owner's contact URI and profile picture.
			if (msg.isOutgoing()) {
				setPhotoSide(tagView,QuickContactBadge.ArrowPosition.LEFT,isBooleanchanged,ishideBackground);
				tagView.quickContactView.assignContactUri(personalInfo.contactContentUri);
				
				SipHome.imageLoader.displayImage(Settings.Profile_PIC,tagView.quickContactView.getImageView(),
						SipHome.options,SipHome.animateFirstListener);
				
			} else {
				setPhotoSide(tagView,QuickContactBadge.ArrowPosition.RIGHT,isBooleanchanged,ishideBackground);
				// The sender is looked up by full address. The contact's image URL replaces the
				// default asset only when a contact is found.
				NgnContact contact = NGNContacts.getNgnContact(msg.getFullFrom());
				if(contact!=null)
				{
					url = contact.getImageUrl();
				}
		
				SipHome.imageLoader.displayImage(url,tagView.quickContactView.getImageView(),
						SipHome.options,SipHome.animateFirstListener);
				
			}

			if (msg.isOutgoing()) {

				tagView.senderNameFull.setVisibility(View.GONE);
			}

			else {
				// Shows the contact name when the contact exists. Otherwise it shows the displayed
				// number with dashes removed, passed through Utils.getNumberwithPlus. The name
				// line is visible only when Utils.isAlphaNumeric accepts the sender number.
				CallerInfo senderInfo = NGNContacts.getContactName(fullsender, mContext);

				if (senderInfo != null && senderInfo.contactExists) {
					tagView.senderNameFull.setText(senderInfo.name);

				} else {
					tagView.senderNameFull.setText(Utils
							.getNumberwithPlus(SipUri.getDisplayedSimpleContact(fullsender)
									.replace("-", "")));
				}

			 Utils.le(""+Utils.isAlphaNumeric(numberfull),fullsender+"number full " +numberfull);
			 if(Utils.isAlphaNumeric(numberfull))
			 tagView.senderNameFull.setVisibility(View.VISIBLE);
			 else
				 tagView.senderNameFull.setVisibility(View.GONE);

			}
			// the unique id is read back by the translate/original click listeners
			tagView.translateview.setTag(uniqui_id);
			tagView.origalview.setTag(uniqui_id);
			tagView.quickContactView.setTag(msg);

			
			// Translate toggles appear only on incoming text rows that have a non-empty
			// translation. Media, map and sticker rows and all outgoing rows hide them.
			if (!msg.isOutgoing()) {
				
				if (msg.getTranslate() != null
						&& msg.getTranslate().length() > 0) {
				if(subject.startsWith(ImageFile_key) || subject.startsWith(VideoFile_key) || 
						subject.endsWith(".mp4")|| subject.startsWith(AudioFile_key)||
						subject.startsWith(MapLocation_key) || subject.startsWith("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##"))
				
				{
					tagView.translateview.setVisibility(View.GONE);
					tagView.origalview.setVisibility(View.GONE);
					
				}
				else
				{
				tagView.translateview.setVisibility(View.VISIBLE);
				tagView.origalview.setVisibility(View.VISIBLE);
				}
				}
				else
				{
					tagView.translateview.setVisibility(View.GONE);
					tagView.origalview.setVisibility(View.GONE);
				}
			}
			else
			{
				tagView.translateview.setVisibility(View.GONE);
				tagView.origalview.setVisibility(View.GONE);
			}

   }

	}

	/**
	 * Sets the bubble background and the positions of the avatar and the bubble. A sticker always
	 * gets a transparent background. Otherwise LEFT uses the in-balloon and RIGHT the out-balloon,
	 * each with a centered variant for audio.
	 */
	private void setPhotoSide(
			MessageListItemViews tagView,
			QuickContactBadge.ArrowPosition pos,boolean isImagechange,boolean ishideBackgroud) {
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tagView.quickContactView.getLayoutParams();
		
		
		if(ishideBackgroud)
		{
			tagView.msgblock.setBackgroundColor(Color.TRANSPARENT);
		}
		else if (pos == QuickContactBadge.ArrowPosition.LEFT) {
			if (isImagechange) {
				tagView.msgblock.setBackgroundResource(R.drawable.baloon_in_center);
			} else
				tagView.msgblock.setBackgroundResource(R.drawable.baloon_in);
		} else {
			if (isImagechange) {
				tagView.msgblock.setBackgroundResource(R.drawable.baloon_out_center);
			} else
				tagView.msgblock.setBackgroundResource(R.drawable.baloon_out);
		}

		// Each rule is set for one side and cleared with anchor 0 for the other. A recycled view
		// keeps rules from its last binding, and without the clear both alignments would remain.
		lp.addRule(pos == QuickContactBadge.ArrowPosition.LEFT ? RelativeLayout.ALIGN_PARENT_RIGHT: RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(pos != QuickContactBadge.ArrowPosition.LEFT ? RelativeLayout.ALIGN_PARENT_RIGHT: RelativeLayout.ALIGN_PARENT_LEFT, 0);

		// Only an incoming row with a visible checkbox moves its avatar 70 pixels from the left.
		// In every other case the margin is reset to 0.
		if (tagView.CheckBox.getVisibility() == View.VISIBLE) {
			if (pos == QuickContactBadge.ArrowPosition.LEFT) {
				lp.leftMargin = 0;

			} else {
				lp.leftMargin = 70;
			}

		} else {

			lp.leftMargin = 0;
		}

		// Update the message block.
		lp = (RelativeLayout.LayoutParams) tagView.containterBlock.getLayoutParams();
		// The bubble sits left of the avatar for outgoing rows and right of it for incoming ones.
		// The opposite rule is cleared the same way as for the avatar.
		lp.addRule(pos == QuickContactBadge.ArrowPosition.LEFT ? RelativeLayout.LEFT_OF: RelativeLayout.RIGHT_OF,R.id.quick_contact_photo);
		lp.addRule(pos != QuickContactBadge.ArrowPosition.LEFT ? RelativeLayout.LEFT_OF: RelativeLayout.RIGHT_OF,0);

		// The margins depend on the side, 80 pixels on the left for outgoing and 60 on the right
		// for incoming. Both are written every time so no value carries over from a recycled view.
		if (pos == QuickContactBadge.ArrowPosition.LEFT) {
			lp.rightMargin = 0;
			lp.leftMargin = 80;

		} else {
			lp.leftMargin = 0; 
			lp.rightMargin = 60;
		}

		tagView.quickContactView.setPosition(pos);

	}

	/**
	 * Replaces the base getView so each item's translate and original toggles capture its
	 * position. The view is created or reused first and the cursor is moved afterwards. This order
	 * matters because newView walks every row and leaves the cursor past the end.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View tmpView;
        if (convertView == null) {
            tmpView = newView(mContext, mCursor, parent);
        } else {
        	tmpView =convertView;
        }
        if (tmpView != null) {
        	

            // Throws if the cursor was swapped to null, and also if the position is beyond the
            // cursor's rows.
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (!mCursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            final CheckedTextView origalview = (CheckedTextView)tmpView.findViewById(R.id.OriginalView);
			final CheckedTextView translateview = (CheckedTextView)tmpView.findViewById(R.id.translationView);
			// Tapping a toggle flips both checked states at once, records the position, clears
			// isAdapterReload, and stores state 1 for translated or 0 for original. The message is
			// identified by the unique id that bindView put in the view's tag.
			translateview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					translateview.setChecked(true);
					origalview.setChecked(false);
					String unique=(String) translateview.getTag();
					isAdapterReload=false;
					targetPosition=position;
					SipChatManage.setTranslationMessage(Global.getAppContext(), null, unique, 1);	
			
				}
			});
			
			origalview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					translateview.setChecked(false);
					origalview.setChecked(true);
					String unique=(String) origalview.getTag();
					isAdapterReload=false;
					targetPosition=position;
					SipChatManage.setTranslationMessage(Global.getAppContext(), null, unique, 0);	
					}
			});
            bindView(tmpView, mContext, mCursor);

        }
        return tmpView;
    }

	/**
	 * Inflates the item through the base class and caches every child view in a new holder set as
	 * the tag. It then steps through all cursor rows, calling SipChatManage.checkFilexist for each
	 * image or video body.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		
		Utils.le("", "new View  ::"+cursor.getCount());

		MessageListItemViews tagView = new MessageListItemViews();
		tagView.containterBlock = (LinearLayout) view
				.findViewById(R.id.message_block);
		tagView.mainBlock = (RelativeLayout) view.findViewById(R.id.message_main);
		tagView.contentView = (TextView) view.findViewById(R.id.text_view);
		tagView.errorView = (TextView) view.findViewById(R.id.error_view);
		tagView.dateView = (TextView) view.findViewById(R.id.date_view);
		tagView.quickContactView = (QuickContactBadge) view
				.findViewById(R.id.quick_contact_photo);
		tagView.deliveredIndicator = (ImageView) view
				.findViewById(R.id.statusImage);
		tagView.msgblock = (LinearLayout) view
				.findViewById(R.id.message_blocklayout);
		tagView.chatImageview = (ImageView) view.findViewById(R.id.Chat_Image);
		tagView.chatImageviewIcon= (ImageView) view.findViewById(R.id.Chat_Image_icon);
		tagView.FramechatImageview= (FrameLayout) view.findViewById(R.id.Chat_ImageFrame);
		tagView.senderNameFull = (TextView) view
				.findViewById(R.id.sender_name);
		tagView.datee = (TextView) view.findViewById(R.id.datee);
		tagView.dateV = (LinearLayout) view.findViewById(R.id.date_v);
		tagView.CheckBox = (CheckBox) view.findViewById(R.id.checkBox);
		
		//Changes for translate
		tagView.origalview= (CheckedTextView) view.findViewById(R.id.OriginalView);
		tagView.translateview=(CheckedTextView) view.findViewById(R.id.translationView);
		tagView.quickContactView.setClickable(true);
		view.setTag(tagView);
		
		global = new Global();
		// Moves the shared cursor. Callers must reposition it before binding, which getView does.
		if (cursor.moveToFirst()) {
			do {
			final SipMessage msg = new SipMessage(cursor);
			Log.e("", "newView msg----" +msg);
			String  subject = msg.getBodyContent();
			if(subject.startsWith(ImageFile_key) || subject.startsWith(VideoFile_key))
			{
			String arrTemp[] = subject.split(
					MessageAdapter.ImageFileSapator);
				// Like bindView, a body with fewer than four separator-delimited fields has no file
				// name.
				String fcontent = arrTemp.length > 3 ? Settings.ImageFolderPath+arrTemp[3].trim() : "";
				SipChatManage.checkFilexist(subject);	
				
			}

			} while (cursor.moveToNext());
		}

		return view;
	}

	/**
	 * Joins folder and name with no separator added, so folder must end with one. Both paths are
	 * canonicalized, and the joined path is returned unchanged only when it lies under the folder.
	 * Example: folder "/img/" and name "a.jpg" give "/img/a.jpg", while "../a.jpg" resolves
	 * outside and gives null. An IOException also gives null.
	 */
	private static String resolveInFolder(String folder, String name) {
		String path = folder + name;
		try {
			String basePath = new File(folder).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (targetPath.startsWith(prefix)) {
				return path;
			}
		} catch (IOException e) {
			Log.e("MsgAdptr", "Unable to resolve file " + name);
		}
		return null;
	}

	/**
	 * Does nothing when the view is null.
	 */
	void setTextColor(CheckedTextView checkedTextView, int color) {
		if (checkedTextView != null) {
			checkedTextView.setTextColor(color);

		}
	}
	
    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public Cursor swapCursorCustom(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null) {
            // Unregisters this adapter's observers from the old cursor so that cursor's changes no
            // longer reach the adapter.
            if (mChangeObserver != null) oldCursor.unregisterContentObserver(mChangeObserver);
            if (mDataSetObserver != null) oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mChangeObserver != null) newCursor.registerContentObserver(mChangeObserver);
            if (mDataSetObserver != null) newCursor.registerDataSetObserver(mDataSetObserver);
            // Throws IllegalArgumentException if the new cursor has no "_id" column. By then
            // mCursor is already replaced and the observers are registered.
            mRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
        } else {
            mRowIDColumn = -1;
            mDataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetInvalidated();
        }
        return oldCursor;
    }
	
		/**
		 * Holder filled once by newView and read by bindView and setPhotoSide on every rebind.
		 * Keeping the lookups here avoids repeated findViewById calls.
		 */
		public static final class MessageListItemViews {
		public LinearLayout containterBlock;
		public RelativeLayout mainBlock;
		TextView contentView;
		TextView errorView;
		TextView dateView;
		CheckedTextView origalview;
		CheckedTextView translateview;
		QuickContactBadge quickContactView;
		ImageView deliveredIndicator;
		LinearLayout msgblock;
		ImageView chatImageview;
		ImageView chatImageviewIcon;
		FrameLayout FramechatImageview;
		LinearLayout header;
		TextView senderNameFull;
		LinearLayout dateV;
		TextView datee;
		CheckBox CheckBox;

	}

	private CharSequence formatMessage(String contact, String body,
			String contentType) {
		SpannableStringBuilder buf = new SpannableStringBuilder();
		 
		if (!TextUtils.isEmpty(body)) {
			if (contentType != null && "text/html".equals(contentType)) {
				buf.append("\n");
				buf.append(Html.fromHtml(body));
			} else {
				SmileyParser parser = SmileyParser.getInstance();
				buf.append(parser.addSmileySpans(body));
			}
			
		}
		buf.append("\n");
		int startOffset = buf.length();
		buf.setSpan(mTextSmallSpan, startOffset, buf.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return buf;
	}
}
