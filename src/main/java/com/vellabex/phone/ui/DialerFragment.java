/*
 * Dialer screen that collects a number on a dial pad and then acts on it according to its
 * DialType. It places an audio or video call on a chosen line, or transfers or forwards the call
 * carried in the host activity's intent. The type picks which soft-key layout is inflated and
 * whether the line selector is shown. Soft keys and list taps lead into the process methods, which
 * read the dial pad and hand the number to PhoneUtils; an empty pad is filled with the last
 * outgoing number instead of dialling. The selected line is held in mLine and saved for the next
 * dial.
 */
package com.vellabex.phone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calllog.util.CallLogUtils;
import com.android.contacts.common.util.PhoneNumberFormatter;
import com.vellabex.R;
import com.vellabex.permission.PermissionCheck;
import com.vellabex.phone.NetWorkConnectionPrompter;
import com.vellabex.phone.NetWorkSelectionActivity;
import com.vellabex.phone.action.ActionButton;
import com.vellabex.phone.action.ActionImageButton;
import com.vellabex.phone.action.SoftKey;
import com.vellabex.phone.action.SoftKeyManager;
import com.vellabex.phone.dialer.AddContactHelper;
import com.vellabex.phone.dialer.DialerListHelper;
import com.vellabex.phone.util.CallUriUtils;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.phone.view.DialPad;
import com.vellabex.util.Logger;

import java.util.HashMap;

import vellabex.api.account.FvlAccount;
import vellabex.api.account.FvlAccountManager;
import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlNumberProfile;
import vellabex.api.network.FvlNetworkManager;

public class DialerFragment extends Fragment {
    private static Logger sLog = Logger.get("DialerFragment", 3);
    private DialPad mDialPad;
    private ViewGroup mLinePanelView;
    private ViewGroup mSoftKeyPanelView;
    private TextView mInputView;
    private AddContactHelper mAddContactHelper;
    private DialerListHelper mListHelper;
    /**
     * Created in onCreateView and released through unint in onDestroy.
     */
    private NetWorkConnectionPrompter mNetWorkConnectionPrompter;

    /**
     * Integer codes let the type travel through the fragment's arguments Bundle; valueOf(int)
     * looks them up in the static map filled when the enum class loads.
     */
    public enum DialType {
        NORMAL(0), //default
        TRANSFER(1),
        FORWARD(2);

        DialType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Returns null for a code with no matching constant, e.g. valueOf(3), since the map holds
         * only 0, 1 and 2.
         */
        public static DialType valueOf(int value) {
            return map.get(value);
        }

        private int value;
        private static HashMap<Integer, DialType> map = new HashMap<Integer, DialType>();

        static {
            for (DialType dialType : DialType.values()) {
                map.put(dialType.value, dialType);
            }
        }
    }


    private static final String ARG_DIAL_TYPE = "dial_type";
    private DialType mType = DialType.NORMAL;
    private FvlCall mCall;
    /**
     * One-based line number: line n matches child n - 1 of the line panel. It is set only through
     * selectLine(int) and read by processCall.
     */
    private int mLine;

    public static DialerFragment newInstance() {
        return DialerFragment.newInstance(DialType.NORMAL);
    }

    /**
     * The type is set straight on the instance and kept in the arguments, so a fragment that the
     * system re-creates with the default constructor gets it back in onCreate.
     */
    public static DialerFragment newInstance(DialType type) {
        DialerFragment fragment = new DialerFragment();
        fragment.mType = type;
        Bundle args = new Bundle();
        args.putInt(ARG_DIAL_TYPE, type.value());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ARG_DIAL_TYPE reads as 0 from getInt, which maps back to NORMAL.
        if (getArguments() != null) {
            mType = DialType.valueOf(getArguments().getInt(ARG_DIAL_TYPE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialer, container, false);

        View networkConnectionPad=view.findViewById(R.id.rl_nonetwork);
        mNetWorkConnectionPrompter = new NetWorkConnectionPrompter(getActivity(), networkConnectionPad);

        mDialPad = (DialPad) view.findViewById(R.id.dialpad);
        mInputView = (TextView) view.findViewById(R.id.input);

        mSoftKeyPanelView = (ViewGroup) view.findViewById(R.id.softkey_panel);
        mLinePanelView = (ViewGroup) view.findViewById(R.id.panel_line);
        // Must run after mLinePanelView is found, because it attaches one click listener to each
        // child line view.
        setupLineView();

        PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(getActivity(), mInputView);

        View addButton = view.findViewById(R.id.add_contact);
        ListView callListView = (ListView) view.findViewById(android.R.id.list);
        mListHelper = new DialerListHelper(callListView, getLoaderManager());
        mListHelper.setListener(mListListener);
        mAddContactHelper = new AddContactHelper(addButton, mInputView, getLoaderManager());
        // Runs last, after the dial pad and line panel exist, because a DIAL intent both selects a
        // line and fills the pad.
        resolveIntent(getActivity().getIntent());

        return view;
    }

    @Override
    public void onStart() {
        sLog.print("DialerFragment onStart()");
        super.onStart();

        // The call is read again from the host intent on every start. A null result leaves
        // transfer and forward with no call, and selectLine falls back to the stored default line.
        mCall = PhoneUtils.getCallFromIntent(getActivity().getIntent());
        if (DialType.TRANSFER == mType) {
            mListHelper.displayTransferCall();
        } else {
            mListHelper.displayPhoneNumberQuery(mInputView);
        }

        if (DialType.NORMAL != mType) {
            // hide line view while we use call for forward or transfer
            mLinePanelView.setVisibility(View.GONE);
        }

        sLog.print("mType=" + mType);
        // Runs on each start and rebuilds the soft-key panel from scratch for the current type.
        setupSoftKeys();

        mListHelper.start();
        mAddContactHelper.start();

        // Runs after resolveIntent's selection in onCreateView, so the line picked here, from the
        // call or the stored default, is the one left checked.
        selectLine(mCall);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        sLog.print("DialerFragment onHiddenChanged()");
        super.onHiddenChanged(hidden);
        // The number query is re-run only when the fragment becomes visible again with text still
        // in the input, so the list matches what is typed.
        if (!hidden) {
            if (mInputView != null && !TextUtils.isEmpty(mInputView.getText())) {

                //make list help not query phone number
                mListHelper.setQueryNumber("");
                //show query result
                mListHelper.queryNumber(mInputView.getText().toString());
            }
        }
    }


    @Override
    public void onResume() {
        sLog.print("DialerFragment onResume()");
        super.onResume();
        // The dial pad is resumed and paused in step with the fragment.
        mDialPad.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDialPad.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The helpers started in onStart are stopped here, so each start is paired with one stop.
        mListHelper.stop();
        mAddContactHelper.stop();
    }

    @Override
    public void onDestroy() {
        mNetWorkConnectionPrompter.unint();
        super.onDestroy();
    }

    private void setupSoftKeys() {
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //normal softkey layout
        int layoutId = R.layout.dialer_normal_softkey_layout;

        //current call is transfer,need notice user to choose a action
        //1: make transfer
        //2: cancel

        switch (mType) {
            // NORMAL keeps the default layout. Each other type swaps in its own layout, whose
            // button ids are then looked up by the matching setup method below.
            case TRANSFER:
                layoutId = R.layout.dialer_transfer_softkey_layout;
                break;
            case FORWARD:
                layoutId = R.layout.dialer_forward_softkey_layout;
                break;
        }

        View layout = inflater.inflate(layoutId, mSoftKeyPanelView, false);

        // Clearing first keeps repeated onStart calls from stacking one soft-key layout on top of
        // another.
        mSoftKeyPanelView.removeAllViews();
        mSoftKeyPanelView.addView(layout);

        SoftKeyManager softKeyManager;
        softKeyManager = new SoftKeyManager(getActivity());

        // All six soft-key actions are registered whatever the type. Only the buttons bound in the
        // type-specific setup below can trigger them.
        softKeyManager.setupSoftKey(SoftKey.AUDIO_DIAL, new Runnable() {
            @Override
            public void run() {
                processCall(false);
            }
        });
        softKeyManager.setupSoftKey(SoftKey.VIDEO_DIAL, new Runnable() {
            @Override
            public void run() {
                processCall(true);
            }
        });
        softKeyManager.setupSoftKey(SoftKey.TRANSFER, new Runnable() {
            @Override
            public void run() {
                processTransfer();
            }
        });
        softKeyManager.setupSoftKey(SoftKey.FORWARD, new Runnable() {
            @Override
            public void run() {
                processForward();
            }
        });
        // SEND runs the same action as AUDIO_DIAL.
        softKeyManager.setupSoftKey(SoftKey.SEND, new Runnable() {
            @Override
            public void run() {
                processCall(false);
            }
        });
        softKeyManager.setupSoftKey(SoftKey.CANCEL, new Runnable() {
            @Override
            public void run() {
                processCancel();
            }
        });

        switch (mType) {
            case TRANSFER:
                setupTransferSoftKeys(softKeyManager);
                break;
            case FORWARD:
                setupForwardSoftKeys(softKeyManager);
                break;
            default:
                setupNormalSoftKeys(softKeyManager);
                break;
        }
    }

    private void setupNormalSoftKeys(SoftKeyManager softKeyManager) {
        ActionImageButton audioDialButton = (ActionImageButton) mSoftKeyPanelView.findViewById(R.id.button_audio_call);
        ActionImageButton videoDialButton = (ActionImageButton) mSoftKeyPanelView.findViewById(R.id.button_video_call);

        audioDialButton.setSoftKey(softKeyManager, SoftKey.AUDIO_DIAL);
        videoDialButton.setSoftKey(softKeyManager, SoftKey.VIDEO_DIAL);
    }

    private void setupTransferSoftKeys(SoftKeyManager softKeyManager) {
        ActionButton transferButton = (ActionButton) mSoftKeyPanelView.findViewById(R.id.button_transfer_call);
        ActionButton cancelButton = (ActionButton) mSoftKeyPanelView.findViewById(R.id.button_cancel_send);

        transferButton.setSoftKey(softKeyManager, SoftKey.TRANSFER);
        cancelButton.setSoftKey(softKeyManager, SoftKey.CANCEL);
    }

    private void setupForwardSoftKeys(SoftKeyManager softKeyManager) {
        ActionButton transferButton = (ActionButton) mSoftKeyPanelView.findViewById(R.id.button_transfer_call);
        ActionButton cancelButton = (ActionButton) mSoftKeyPanelView.findViewById(R.id.button_cancel_cancel);

        transferButton.setSoftKey(softKeyManager, SoftKey.FORWARD);
        cancelButton.setSoftKey(softKeyManager, SoftKey.CANCEL);
    }

    /**
     * Returns true only for the DIAL action with a data Uri, after selecting the line and filling
     * the pad with the number parsed from that Uri. Any other intent changes nothing and returns
     * false.
     */
    public boolean resolveIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.vellabex.phone.action.DIAL".equals(action)) {
            // see if we were given a new number to dial
            Uri uri = intent.getData();
            if (uri != null) {
                int line = CallUriUtils.getLineFromUri(uri);
                String number = CallUriUtils.getNumberFromUri(uri);

                selectLine(line);
                mDialPad.setInputNumber(number);
                return true;
            }
        }
        return false;
    }

    private void setupLineView() {
        for (int i = 0; i < mLinePanelView.getChildCount(); i++) {
            View lineView = mLinePanelView.getChildAt(i);
            final int line = i + 1;
            lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLine(line);
                }
            });
        }
    }

    /**
     * The line comes from the call's number profile when the call has one. It stays 1 if the call
     * exists but has no profile. With no call it comes from PhoneUtils.getDefaultDialerLine, which
     * is passed 1 as its second argument.
     */
    private void selectLine(FvlCall call) {
        int line = 1;
        if (call != null) {
            FvlNumberProfile profile = call.getNumberProfile();
            if (profile != null) {
                line = profile.getLine();
            }
        } else {
            line = PhoneUtils.getDefaultDialerLine(getActivity(), line);
        }
        selectLine(line);
    }

    private void selectLine(int line) {
        for (int i = 0; i < mLinePanelView.getChildCount(); i++) {
            CheckedTextView lineView = (CheckedTextView) mLinePanelView.getChildAt(i);

            if (i + 1 == line) {
                lineView.setChecked(true);
            } else {
                lineView.setChecked(false);
            }
        }
        mLine = line;
        //last selected line,use for next dial
        PhoneUtils.setLastDialerUsedLine(getActivity(), line);
    }

    /**
     * Checks run in order: network, then registration of mLine, then input. An empty pad does not
     * dial; it is filled with the last outgoing number, so a second press calls it. A dialled
     * number clears the pad.
     */
    private void processCall(boolean video) {
        boolean isNetWorkAvaliable = checkNetworkConnected();
        if (!isNetWorkAvaliable){
            return;
        }

        FvlAccountManager manager = FvlAccountManager.getInstance();
        // Any state other than REGISTER_SUCCESS for the selected line stops the call with a toast.
        if (FvlAccount.State.REGISTER_SUCCESS != manager.getLineState(mLine)) {
            Toast.makeText(getActivity(), R.string.call_notify_line_unavailable, Toast.LENGTH_LONG).show();
            return;
        }

        String number = mDialPad.getInputNumber();
        if (TextUtils.isEmpty(number)) {
            //set redial number
            String redialNum = CallLogUtils.getLastOutgoingCall(getActivity());
            mDialPad.setInputNumber(redialNum);
        } else {
            PhoneUtils.makeCall(number, mLine, video);
            mDialPad.clear();
        }
    }

    /**
     * Without MAIN_PERMISSIONS it returns false and shows no prompt. With them but no network it
     * opens NetWorkSelectionActivity with the disconnected action and returns false.
     */
    private boolean checkNetworkConnected() {
        if (PermissionCheck.isGranted(getActivity(),PermissionCheck.MAIN_PERMISSIONS)){
            boolean isNetWorkAvaliable = FvlNetworkManager.getInstance().isNetworkConnected();
            if (isNetWorkAvaliable){
                return true;
            }else{
                Intent intent = new Intent(getActivity(), NetWorkSelectionActivity.class);
                intent.setAction("com.vellabex.phone.action.NETWORK_DISCONNECTED");
                startActivity(intent);
                return false;
            }
        }else{
            return false;
        }

    }

    /**
     * Same empty-pad redial fill as processCall, but with no network or line checks. A non-empty
     * number is handed with mCall to PhoneUtils.makeTransfer. The null check covers a fragment no
     * longer attached to an activity.
     */
    private void processTransfer() {
        String number = mDialPad.getInputNumber();
        if (TextUtils.isEmpty(number)) {
            //set redial number
            Context context = getActivity();
            if (context != null) {
                String redialNum = CallLogUtils.getLastOutgoingCall(context);
                mDialPad.setInputNumber(redialNum);
            }
        } else {
            PhoneUtils.makeTransfer(mCall, number);
            mDialPad.clear();
        }
    }

    /**
     * Mirrors processTransfer, but sends the number to PhoneUtils.makeForward.
     */
    private void processForward() {
        String number = mDialPad.getInputNumber();
        if (TextUtils.isEmpty(number)) {
            //set redial number
            Context context = getActivity();
            if (context != null) {
                String redialNum = CallLogUtils.getLastOutgoingCall(context);
                mDialPad.setInputNumber(redialNum);
            }
        } else {
            PhoneUtils.makeForward(mCall, number);
            mDialPad.clear();
        }
    }

    private void processCancel() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Carries list taps back into the fragment: a tapped number fills the dial pad, and a tapped
     * call becomes the target that mCall is transferred to.
     */
    private DialerListHelper.Listener mListListener = new DialerListHelper.Listener() {
        @Override
        public void onPhoneNumberSelected(String number) {
            mDialPad.setInputNumber(number);
        }

        @Override
        public void onCallSelected(FvlCall call) {
            sLog.print("onCallSelected call=" + call);
            if (mCall != null) {
                // A return of 0 from makeTransfer counts as success; anything else shows a failure
                // toast if the fragment is still attached. With no mCall the tap does nothing.
                boolean ret = mCall.makeTransfer(call) == 0;
                Activity activity = getActivity();
                if (!ret && activity != null) {
                    Toast.makeText(activity, R.string.call_notify_xfer_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

}
