package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnerio.beercrawler.ProgressMainActivity;
import com.alnerio.beercrawler.R;
import com.alnerio.beercrawler.utils.Common;

import java.util.ArrayList;

/**
 * Chat tab list. Each message is shown as one formatted string, rebuilt from the shared chat
 * object on every refresh.
 */
public class ChatListFragment extends ListFragment {
	/**
	 * Holds the strings built by appendMessage, not message objects. It is cleared and refilled on
	 * each load.
	 */
	ArrayList messages = new ArrayList();
	

	ProgressChat chat;
	/**
	 * Draft text kept across send attempts so it can be put back in the input box. Only a
	 * successful send empties it.
	 */
	String pendingText = "";
	
    public static ChatListFragment newInstance() {
    	ChatListFragment f = new ChatListFragment();
        return f;
    }
	
    /**
     * The dialog is prefilled with pendingText so an unsent message is not lost. Both listeners
     * get the dialog so they can close it.
     */
    final void showMessageDialog(){
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.text_input_dialog);
		final EditText et = (EditText) dialog.findViewById(R.id.text_input_dialog_text);
		dialog.setTitle("Enter Chat Message");
		et.setText(pendingText);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
		dialog.getWindow().setAttributes(lp);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		final Button saveButton = (Button) dialog.findViewById(R.id.text_input_dialog_save_button);
		saveButton.setText("Send");
		et.requestFocusFromTouch();
		saveButton.setOnClickListener(new ChatListInputDialogSaveListener(this,dialog));

		final Button cancelButton = (Button) dialog.findViewById(R.id.text_input_dialog_cancel_button);
		cancelButton.setOnClickListener(new ChatListInputDialogCancelListener(this,dialog));

		dialog.show();

	}	
	
	// Update the list view with the messages.
	private void updateList(){
    	// A new adapter is set on each update, so the list always matches the freshly reloaded
    	// messages.
    	setListAdapter(new ChatListAdapter(this,getActivity(),R.layout.chat_list_row,messages));
    	Common.applyDivider(getActivity(),this.getListView());
		// Scrolls to the newest (last) message. The guard stops an empty list from being asked to
		// select index -1.
		if (messages.size() > 0)
			this.getListView().setSelection(messages.size()-1);
	}
	
	// loads messages from the chat object
	private void loadMessages(){
		// Cleared first so repeated refreshes do not duplicate entries.
		messages.clear();
		for (int i = 0; i < chat.messages.size(); i++){
			appendMessage(chat.messages.get(i));
		}
	}
	

	// Restore the text box input when returning to the fragment
	private void restoreInput(){
		((EditText) getActivity().findViewById(R.id.prog_chat_input_et)).setText(pendingText);
	}	
	
	/**
	 * Applies one or more spans to the specified text, between two delimiters
	 * 
	 *
	 * @param text The text which contains the delimited text
	 * @param delimiter The string on which to split
	 * @param spans Zero or more spans to attach to the delimited text
	 * @return The specified text with the specified span attached.
	 */
	public static CharSequence applySpansBetween(CharSequence text, String delimiter, CharacterStyle... spans) {
	    // Only the first delimited pair is handled. For "##[10:05]## hi" with "##", startIdx is 2
	    // and endIdx is 9, so the span covers "[10:05]".
	    int startIdx = text.toString().indexOf(delimiter) + delimiter.length();
	    int endIdx = text.toString().indexOf(delimiter, startIdx);	    	

	    if (startIdx > -1 && endIdx > -1) {
	    	SpannableStringBuilder sb = new SpannableStringBuilder(text);
	        for (CharacterStyle span : spans) {
	            sb.setSpan(span, startIdx, endIdx, 0);
	        }
	        // Delete the delimiters
            sb.delete(endIdx,endIdx + delimiter.length());
            sb.delete(startIdx - delimiter.length(),startIdx);
	        return sb;
	    }
	    else
	    	return text;
	}    
    
    // Add a chat message item to the message list
    private void appendMessage(ProgressChatData messageData){
    	// chat item format is ##[time]## @@nickname:@@ message
    	StringBuilder sb = new StringBuilder();
    	// First add the time between its markers
    	sb.append("##")
    		.append("[").append(messageData.formatTime(getActivity())).append("]## ");
    	// Next add the user nickname between its markers
    	sb.append("@@")
    		.append(messageData.nickname==null||messageData.nickname.length()==0 ? "anon" : messageData.nickname ).append(":");
    	// Gives e.g. "##[time]## @@anon:@@ hello". The two delimited parts let time and nickname
    	// be styled separately, and an empty nickname shows as "anon".
    	sb.append("@@").append(" ");
    	// Then the message text
    	sb.append(messageData.message==null || messageData.message.length()==0 ? "" : messageData.message);
		messages.add(sb.toString());
    }

	
	// sets the view to indicate that a message is sending
	void setSending(boolean sending){
		ImageView iv = (ImageView) getActivity().findViewById(R.id.prog_chat_send_idleimg);
		// If the icon is not found, the button and input visibility are left unchanged too.
		if (iv != null){
			iv.setVisibility(sending ? View.VISIBLE : View.INVISIBLE);
				// Create and start the animation
				if (sending){
				// Pivot at the view's centre so the icon spins in place, one turn per 700 ms,
				// until setSending(false) clears it.
				Animation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				turn.setInterpolator((new LinearInterpolator()));
				turn.setRepeatCount(Animation.INFINITE);
				turn.setDuration(700);
				iv.startAnimation(turn);
				}
				else
					iv.setAnimation(null);

			((Button) getActivity().findViewById(R.id.prog_chat_send_button)).setVisibility(sending ? View.INVISIBLE : View.VISIBLE);
			((EditText) getActivity().findViewById(R.id.prog_chat_input_et)).setVisibility(sending ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	public void sendMessage(){
		// Captured before sending so onSendFailure can put the same text back.
		pendingText = ((EditText) getActivity().findViewById(R.id.prog_chat_input_et)).getText().toString();
		// Empty input opens the message dialog instead of sending.
		if(pendingText.length()>0){
			chat.sendDraft(this.getActivity(),pendingText);
			setSending(true);
		}
		else
			showMessageDialog();
	}
	
	public void onSendSuccess(){
		setSending(false);
		// Cleared before restoreInput so the input box ends up empty after a successful send.
		pendingText="";
		restoreInput();
		chat.addDraft();
		refresh();
	}
	
	public void onSendFailure(){
		setSending(false);
		Toast.makeText(getActivity(),"Failed to send message",Toast.LENGTH_SHORT).show();	
		// pendingText is kept here, so the unsent text reappears in the input box.
		restoreInput();
	}
	
	public void refresh(){
		loadMessages();
		updateList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.progress_chat, container, false);
		EditText et = (EditText) v.findViewById(R.id.prog_chat_input_et);
		et.setOnClickListener(new ChatListClickListener(this));
		// Not focusable, so a tap goes to the click listener instead of editing in place.
		et.setFocusable(false);
		Button b = (Button) v.findViewById(R.id.prog_chat_send_button);
		b.setOnClickListener(new ChatListFragmentClickListener(this));	
		// When the activity's joined flag is false, the input box and send button are hidden.
		if (!((ProgressMainActivity) getActivity()).joined){
			et.setVisibility(View.GONE);
			b.setVisibility(View.GONE);
		}
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// get a reference to the chat data object
		chat = ((ProgressMainActivity) getActivity()).chat;
		// chat must be set before this, because loadMessages reads chat.messages.
		loadMessages();
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,messages));
		restoreInput();
		// Reloaded, as a refresh skips this tab while its view is gone.
		refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
}
