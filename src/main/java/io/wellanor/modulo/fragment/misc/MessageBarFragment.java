/*
 * Runs the message input bar for one conversation and turns its actions into sends through a view
 * model. The conversation is a group conversation built from a channel or a one-to-one
 * conversation built from a user. The target comes from the fragment arguments on first creation,
 * from saved state after recreation, and is written back in onSaveInstanceState. onStart ties the
 * bar to the push-to-talk, recording, duration and status streams. Attachment choices go through
 * permission checks and outside activities before their results arrive in onActivityResult, and
 * successful sends reach the listener and a local message event.
 */
package io.wellanor.modulo.fragment.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.channel.ShareLocationActivity;
import io.wellanor.modulo.event.LocalMessageEvent;
import io.wellanor.modulo.fragment.base.BaseFragment;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.utility.FileSelectionHelper;
import io.wellanor.modulo.utility.PermissionUtility;
import io.wellanor.modulo.utility.WellaNorAPIUtility;
import io.wellanor.modulo.view.widget.MessageBar;
import io.wellanor.modulo.viewmodel.MessageBarViewModel;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorUser;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

import java.io.File;

import javax.inject.Inject;

/**
 * This child fragment controls the {@link MessageBar} for a channel/user.
 */
public class MessageBarFragment extends BaseFragment implements MessageBar.MessageBarListener,
        PopupMenu.OnMenuItemClickListener {
    // argument keys
    private static final String ARG_CHANNEL = MessageBarFragment.class.getSimpleName() + ".args.channel";
    /**
     * Each key is built from the class simple name, so this one reads
     * "MessageBarFragment.args.user". The same two keys are used in the saved-state bundle, which
     * lets onCreate restore from either bundle with the same checks.
     */
    private static final String ARG_USER = MessageBarFragment.class.getSimpleName() + ".args.user";

    // request constants
    private static final int REQUEST_ACQUIRE_LOCATION = 1234;

    // permission request constants
    private static final int PERMISSION_SOURCE_CAMERA = 1001;
    /**
     * While a permission dialog is open, mPermissionRequestSource holds one of these values so
     * that onRequestPermissionsResult knows which attachment action to run again. The value 0
     * means no request is pending.
     */
    private static final int PERMISSION_SOURCE_GALLERY = 1002;
    private static final int PERMISSION_SOURCE_FILE = 1003;
    private static final int PERMISSION_SOURCE_LOCATION = 1004;

    // dependencies
    @Inject
    public ViewModelProvider.Factory mFactory;

    // views
    protected MessageBar mMessageBar;

    // data
    private Listener mListener;
    /**
     * Holds both the lifecycle subscriptions from onStart and the text and location send
     * operations. All of them are cleared together in onStop.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    // attachment uploads, which outlive onStop and are disposed in onDestroy
    private final CompositeDisposable mUploadDisposables = new CompositeDisposable();

    /**
     * Absolute path of the file the camera writes to. It is set before the camera starts and read
     * in onPhotoCaptured. It is saved under "photo_path" so it survives recreation while another
     * app is in front.
     */
    private String mPhotoPath;

    /**
     * Created in onCreate, so it is null before then, and setChannel and setUser check for that.
     * It holds the current conversation that every send goes to.
     */
    private MessageBarViewModel mViewModel;

    // currently pending permission request
    private int mPermissionRequestSource;

    /**
     * Creates a new instance of {@link MessageBarFragment} for the given user.
     *
     * @param user Instance of {@link WellaNorUser}.
     * @return Instance of {@link MessageBarFragment}.
     */
    public static MessageBarFragment newInstance(WellaNorUser user) {
        // The user is stored under ARG_USER, and onCreate wraps it in a UserConversation. The
        // channel overload below does the same with ARG_CHANNEL and GroupConversation.
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);

        MessageBarFragment fragment = new MessageBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new instance of {@link MessageBarFragment} for the given channel.
     *
     * @param channel Instance of {@link WellaNorChannel}.
     * @return Instance of {@link MessageBarFragment}.
     */
    public static MessageBarFragment newInstance(WellaNorChannel channel) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHANNEL, channel);

        MessageBarFragment fragment = new MessageBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // inject dependencies
        AndroidSupportInjection.inject(this);

        // mFactory is assigned just above, so it is in place before onCreate uses it to build the
        // view model.
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment, and the conversation is then set into it from
        // one of the two bundles below.
        mViewModel = ViewModelProviders.of(this, mFactory).get(MessageBarViewModel.class);
        // Saved state is read before the arguments because it holds the target last set through
        // setChannel or setUser, which can differ from the arguments. If both keys are present,
        // the channel wins. If neither is present, no conversation is set.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_CHANNEL)) {
                mViewModel.setConversation(
                        new GroupConversation(savedInstanceState.getParcelable(ARG_CHANNEL)));
            } else if (savedInstanceState.containsKey(ARG_USER)) {
                mViewModel.setConversation(
                        new UserConversation(savedInstanceState.getParcelable(ARG_USER)));
            }

            // The photo path is only present if a capture was in progress when state was saved.
            if (savedInstanceState.containsKey("photo_path")) {
                mPhotoPath = savedInstanceState.getString("photo_path");
            }
        } else if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey(ARG_CHANNEL)) {
                mViewModel.setConversation(
                        new GroupConversation(args.getParcelable(ARG_CHANNEL)));
            } else if (args.containsKey(ARG_USER)) {
                mViewModel.setConversation(
                        new UserConversation(args.getParcelable(ARG_USER)));
            }
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMessageBar = view.findViewById(R.id.message_bar);
        mMessageBar.setListener(this);
        // The recording layout is orange for an emergency conversation and dark red otherwise.
        mMessageBar.setRecordingLayoutBackgroundColor(mViewModel.isEmergencyConversation() ? R.color.orange : R.color.red_dark);
        // Visibility is read from the view model once, when the view is created, and hides the
        // whole bar when the view model reports it as not visible.
        view.setVisibility(mViewModel.isVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        // Every handler below touches MessageBar views, so each stream is observed on the main
        // thread. The four subscriptions are added again on every start. A recording message with
        // a null value means recording has stopped, and sending always stays enabled here.
        super.onStart();

        // check if ptt is enabled or not
        mDisposables.add(mViewModel.getPtt()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> mMessageBar.setPttEnabled(enabled)));

        // subscribe for recording events
        mDisposables.add(mViewModel.getRecording()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> setRecording(message.getValue() != null, true)));

        // subscribe for recording duration update events
        mDisposables.add(mViewModel.getDuration()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(duration -> mMessageBar.setDuration(duration)));

        // subscribe for recording status events
        mDisposables.add(mViewModel.getStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> mMessageBar.setStatus(status)));
    }

    @Override
    public void onStop() {
        // clear() rather than dispose() keeps the container usable for the subscriptions added
        // again in the next onStart. Text and location sends still in flight are dropped here
        // too, so their success and failure handlers no longer run.
        mDisposables.clear();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // dispose() ends the uploads for good and leaves the container unusable, which is
        // acceptable because the fragment is being destroyed.
        mUploadDisposables.dispose();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save current state of ui
        if (!TextUtils.isEmpty(mPhotoPath)) {
            // Only a non-empty path is saved, and onCreate restores it under the same key.
            outState.putString("photo_path", mPhotoPath);
        }

        // save retained conversation target
        Conversation conversation = mViewModel.getConversation();
        // The key is chosen by the conversation type, so onCreate rebuilds the same kind of
        // conversation. A null or other conversation saves nothing.
        if (conversation instanceof GroupConversation) {
            outState.putParcelable(ARG_CHANNEL, conversation.getTarget());
        } else if (conversation instanceof UserConversation) {
            outState.putParcelable(ARG_USER, conversation.getTarget());
        }
    }

    /**
     * A callback method for {@link android.app.Activity#startActivityForResult(Intent, int)}.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, including a dismissed location screen, end here without any feedback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1300:
                // process captured photo
                onPhotoCaptured();
                break;
            // FileSelectionHelper turns the result into a File. The handler then checks it for
            // null and for existence before uploading.
            case 1301:
                // process selected photo
                onPhotoSelected(FileSelectionHelper.parseSelectPhotoResult(getContext(), resultCode, data));
                break;
            case 1302:
                // process selected file
                onFileSelected(FileSelectionHelper.parseSelectFileResult(getContext(), resultCode, data));
                break;
            case REQUEST_ACQUIRE_LOCATION:
                // process acquired location
                if (data != null) {
                    sendLocationMessage(
                            data.getDoubleExtra("ShareLocationActivity.latitude", 0),
                            data.getDoubleExtra("ShareLocationActivity.longitude", 0),
                            data.getStringExtra("ShareLocationActivity.message"));
                }
                break;
        }
    }

    /**
     * A callback method for {@link android.app.Activity#requestPermissions(String[], int)}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requestCode is not consulted; the stored source picks the action. The source is
        // reset to 0 before the rerun, so a rerun that asks again stores its own value afresh. The
        // rerun action checks its permission again before proceeding.
        if (PermissionUtility.werePermissionsGranted(grantResults)) {
            int sourceRequest = mPermissionRequestSource;
            mPermissionRequestSource = 0;
            switch (sourceRequest) {
                // retry the action that requested the permissions
                case PERMISSION_SOURCE_CAMERA:
                    onCapturePhotoClicked();
                    break;
                case PERMISSION_SOURCE_GALLERY:
                    onSelectPhotoClicked();
                    break;
                case PERMISSION_SOURCE_FILE:
                    onSelectFileClicked();
                    break;
                case PERMISSION_SOURCE_LOCATION:
                    onSelectLocationClicked();
                    break;
            }
        }
    }

    /**
     * Sets the channel for this fragment. This fragment will interact with the given channel.
     *
     * @param channel Instance of {@link WellaNorChannel}.
     */
    public void setChannel(WellaNorChannel channel) {
        // Before onCreate there is no view model, and the target then reaches it only through the
        // arguments written below.
        if (mViewModel != null) {
            mViewModel.setConversation(new GroupConversation(channel));
        }
        // Arguments are written only when none exist. For example, after newInstance(channelA) and
        // a later setUser(userB), the view model holds userB while the arguments keep channelA.
        // After recreation, the saved state brings back userB because onCreate reads it first.
        if (getArguments() == null) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_CHANNEL, channel);
            setArguments(args);
        }
    }

    /**
     * Sets the target user for this fragment. This fragment will interact with the given user.
     *
     * @param user Instance of {@link WellaNorUser}.
     */
    public void setUser(WellaNorUser user) {
        // This follows the same rules as setChannel, with the user key and a one-to-one
        // conversation.
        if (mViewModel != null) {
            mViewModel.setConversation(new UserConversation(user));
        }
        if (getArguments() == null) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_USER, user);
            setArguments(args);
        }
    }

    /**
     * Sets the listener for this fragment.
     *
     * @param listener Instance of {@link Listener}.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setRecording(boolean recording, boolean canSend) {
        // canSend controls the bar's action button. The recording stream in onStart always passes
        // true.
        mMessageBar.setState(recording ? MessageBar.State.RECORDING : MessageBar.State.DEFAULT);
        mMessageBar.setActionButtonEnabled(canSend);
    }

    @Override
    public void onSendTextMessageClick(String message) {
        // The trimmed text is used only for the emptiness check; for example, "   " trims to ""
        // and shows the toast. The text passed on to sendTextMessage is the original message.
        String trimmedMessage = message != null ? message.trim() : null;
        if (TextUtils.isEmpty(trimmedMessage)) {
            showToast(R.string.error_message_empty_message);
        } else {
            sendTextMessage(message);
        }
    }

    @Override
    public void onAttachFileClick(View view) {
        // The popup is anchored to the attach button, and item clicks come back to
        // onMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater()
                .inflate(R.menu.popup_menu_attachment, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public void onRecordButtonClicked() {
        if (mListener != null) {
            mListener.onRecordButtonClicked();
        }
    }

    @Override
    public void onRecordButtonPressed() {
        if (mListener != null) {
            mListener.onRecordButtonPressed();
        }
    }

    @Override
    public void onRecordButtonReleased() {
        if (mListener != null) {
            mListener.onRecordButtonReleased();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // check if listener is attached
        if (mListener == null) {
            // Without a listener, the click is consumed but no attachment action starts.
            return true;
        }

        // Known items return true. Any other id returns false, leaving that item unhandled here.
        switch (item.getItemId()) {
            case R.id.action_capture_photo:
                onCapturePhotoClicked();
                return true;
            case R.id.action_select_photo:
                onSelectPhotoClicked();
                return true;
            case R.id.action_send_file:
                onSelectFileClicked();
                return true;
            case R.id.action_send_location:
                onSelectLocationClicked();
                return true;
            default:
                return false;
        }
    }

    private void onCapturePhotoClicked() {
        // Photo capture needs both read and write storage access. A null file from
        // requestCapturePhoto leaves mPhotoPath null.
        if (PermissionUtility.isReadAndWriteExternalStoragePermissionGranted(getContext())) {
            if (FileSelectionHelper.canCapturePhoto(getContext())) {
                File file = FileSelectionHelper.requestCapturePhoto(this);
                mPhotoPath = file != null ? file.getAbsolutePath() : null;
            } else {
                showToast(R.string.error_message_camera);
            }
        } else {
            // The source is stored before the request so the grant can run this method again.
            mPermissionRequestSource = PERMISSION_SOURCE_CAMERA;
            PermissionUtility.requestReadAndWriteExternalStoragePermissions(this);
        }
    }

    private void onSelectPhotoClicked() {
        // Picking from the gallery needs read access only, and a device with no suitable picker
        // gets a toast instead.
        if (PermissionUtility.isReadExternalStoragePermissionGranted(getContext())) {
            if (FileSelectionHelper.canSelectPhoto(getContext())) {
                FileSelectionHelper.requestSelectPhoto(this);
            } else {
                showToast(R.string.error_message_file_selection_unsupported);
            }
        } else {
            mPermissionRequestSource = PERMISSION_SOURCE_GALLERY;
            PermissionUtility.requestReadExternalStoragePermission(this);
        }
    }

    private void onSelectFileClicked() {
        if (PermissionUtility.isReadExternalStoragePermissionGranted(getContext())) {
            if (FileSelectionHelper.canSelectFile(getContext())) {
                FileSelectionHelper.requestSelectFile(this);
            } else {
                showToast(R.string.error_message_file_selection_unsupported);
            }
        } else {
            mPermissionRequestSource = PERMISSION_SOURCE_FILE;
            PermissionUtility.requestReadExternalStoragePermission(this);
        }
    }

    private void onSelectLocationClicked() {
        // ShareLocationActivity returns its latitude, longitude and message extras, which
        // onActivityResult reads for REQUEST_ACQUIRE_LOCATION.
        if (PermissionUtility.isFineLocationPermissionGranted(getContext())) {
            Intent intent = new Intent(getActivity(), ShareLocationActivity.class);
            startActivityForResult(intent, REQUEST_ACQUIRE_LOCATION);
        } else {
            mPermissionRequestSource = PERMISSION_SOURCE_LOCATION;
            PermissionUtility.requestFineLocationPermission(this);
        }
    }

    private void onPhotoCaptured() {
        // mPhotoPath comes from onCapturePhotoClicked or from saved state. The same file is copied
        // to the gallery and then uploaded.
        FileSelectionHelper.savePhotoToGallery(getContext().getApplicationContext(), mPhotoPath);
        sendAttachment(new File(mPhotoPath));
    }

    private void onPhotoSelected(File file) {
        // A null result from the helper and a file that no longer exists both end in the same
        // failure toast.
        if (file != null && file.exists()) {
            sendAttachment(file);
        } else {
            showToast(R.string.error_message_file_selection_failed);
        }
    }

    private void onFileSelected(File file) {
        if (file != null && file.exists()) {
            sendAttachment(file);
        } else {
            showToast(R.string.error_message_file_selection_failed);
        }
    }

    private void sendTextMessage(String text) {
        // When the view model returns no observable, nothing is sent and the input is left as it
        // is.
        Observable<WellaNorMessage> observable = mViewModel.sendText(text);
        if (observable != null) {
            // The send subscribes on the io scheduler, and its results are handled on the main
            // thread. The input is cleared and the bar reset as soon as subscribe is called,
            // before any result, so the typed text is gone even if the send then fails.
            mDisposables.add(observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> {
                        // clear message area
                        mMessageBar.clearMessageInput();
                        mMessageBar.setState(MessageBar.State.DEFAULT);
                    })
                    .subscribe(this::onMessageSent, this::onMessageSendFailed));
        }
    }

    private void sendLocationMessage(double latitude, double longitude, String message) {
        // Unlike a text send, this neither touches the input nor shows progress. Success and
        // failure go to the same handlers.
        Observable<WellaNorMessage> observable = mViewModel.sendLocation(latitude, longitude, message);
        if (observable != null) {
            mDisposables.add(observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onMessageSent, this::onMessageSendFailed));
        }
    }

    private void sendAttachment(File file) {
        // The upload is held in mUploadDisposables, so it keeps running across onStop. The
        // progress dialog opens at subscribe time, and both outcomes dismiss it before the shared
        // handlers run.
        Observable<WellaNorMessage> observable = mViewModel.sendAttachment(file);
        if (observable != null) {
            mUploadDisposables.add(observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> showProgressDialog(R.string.progress_message_upload_attachment))
                    .subscribe(message -> {
                        dismissProgressDialog();
                        onMessageSent(message);
                    }, error -> {
                        dismissProgressDialog();
                        onMessageSendFailed(error);
                    }));
        }
    }

    /**
     * The local message event is posted whether or not a listener is attached.
     */
    protected void onMessageSent(final WellaNorMessage message) {
        // notify listener
        if (mListener != null) {
            mListener.onMessageSent(message);
        }

        // post local message event
        LocalMessageEvent.postMessagePosted(message);
    }

    protected void onMessageSendFailed(Throwable throwable) {
        // Only WellaNorException produces a toast. Any other error is dropped without feedback.
        if (throwable instanceof WellaNorException) {
            WellaNorException e = (WellaNorException) throwable;
            WellaNorAPIUtility.presentApiRequestErrorToast(getContext(), e);
        }
    }

    /**
     * Interface implemented by {@link MessageBarFragment} listeners.
     */
    public interface Listener {
        /**
         * Invoked immediately after a message has been sent to the service, usually used to
         * append the object to the ui.
         *
         * @param message Instance of {@link WellaNorMessage}.
         */
        void onMessageSent(final WellaNorMessage message);

        /**
         *  Invoked when the recording button is clicked
         */
        void onRecordButtonClicked();
        /**
         *  Invoked when the recording button is pressed
         */
        void onRecordButtonPressed();

        /**
         *  Invoked when the recording button is released
         */
        void onRecordButtonReleased();
    }
}
