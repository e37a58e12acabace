/*
 * Drives the screen for sending a dorlador, from choosing it to handing off to payment. The user
 * picks a preset or typed amount, a card message and a colour, and enters a recipient, which can
 * be filled from a contact. When Send is tapped, the user is sent to sign-in if needed, the fields
 * are checked, and the order is posted with a signed header. A successful reply opens PActivity
 * with a PDataClass built from it. Handlers share state through the fields cardMessage, cardColor
 * and dorladorAmount. The view lookups in initView must run before any listener or preview update.
 */
package com.dorlador.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.dorlador.PClasses.PActivity;
import com.dorlador.PClasses.PDataClass;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.model.SoftKeyboard;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.SignInActivity;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for sending a dorlador: pick an amount, a card message and colour, fill in the recipient,
 * then post the order and open the payment screen.
 */
public class SendDorladorFragment extends Fragment {

    /**
     * Request code for the sign-in screen. onActivityResult matches it to restart the send after a
     * successful sign-in, and keeps it apart from the contact-picker code 1.
     */
    public static final int SIGN_IN_REQUEST_CODE = 2;

    /**
     * Request code for the system contact picker that the three plus rows open. Its result fills
     * the name, mobile and email fields.
     */
    public static final int SEND_DORLADOR_CONTACT_DETAIL_REQUEST_CODE = 1;
    /**
     * The recipient and amount fields are read only at send time, so whatever they hold when Send
     * is tapped is what gets validated and posted.
     */
    private EditText personalMessageEditText, userNameEditText, mobileEditText, emailEditText, dorladorAmountEditText;
    /**
     * The preset, message and plus rows each get a click listener that repeats what the matching
     * radio button does. mobileRelativeLayout and dorladorCardRelativeLayout are looked up but
     * given no listener here.
     */
    private RelativeLayout hundredRelativeLayout, fiveHundredRelativeLayout, thousandRelativeLayout,
            mobileRelativeLayout, dorladorCardRelativeLayout, thankYouRelativeLayout, birthdayRelativeLayout,
            congratulationsRelativeLayout, getWellSoonRelativeLayout, bonVoyageRelativeLayout,
            loveYouRelativeLayout, justLikeThatRelativeLayout, firstPlusRelativeLayout, secondPlusRelativeLayout,
            thirdPlusRelativeLayout;
    /**
     * The amount presets are kept exclusive by hand: each amount handler checks one preset and
     * unchecks the other two itself.
     */
    private RadioButton hundredRadioButton, fiveHundredRadioButton, thousandRadioButton, thankYouRadioButton,
            birthdayRadioButton, congratulationsRadioButton, getWellSoonRadioButton, bonVoyageRadioButton,
            loveYouRadioButton, justLikeThatRadioButton, orangeRadioButton, greenRadioButton, blueRadioButton,
            redRadioButton, pinkRadioButton;
    /**
     * Shows the formatted amount only. The value actually posted is taken from the radio buttons
     * or the typed field in sendDorladorButtonOnClick.
     */
    private TextView amountTextView;
    private ImageView cardMessageImageView;
    private ScrollView sendDorladorScrollView;
    private Button sendDorladorButton;
    private InputMethodManager inputMethodManager;
    private RelativeLayout mainLayout;
    private SoftKeyboard softKeyboard;
    private View bottomView;
    /**
     * The contact, phone and email cursors are kept as fields so onDestroy can close any that were
     * opened.
     */
    private Cursor cursorContact;
    private Cursor cursorPhone;
    private Cursor cursorEmail;
    private String userEmail;
    private SharedPreferences sharedpreferences;
    /**
     * Name of the private preferences file where the returned dorlador id is also written after a
     * successful order.
     */
    public static final String MyPREFERENCES = "PayU";
    public static final String PayU_TXNID = "PayU_TXNIDKey";
    /**
     * Filled from the order object in a successful reply and then copied into the PDataClass
     * handed to PActivity.
     */
    String dorladorId = "", dorladorOrderId = "", dorladorUserId = "", dorladorMobileNumber = "", dorladorEmail = "", firstName = "";

    //CardMessage
    //1 -> Thank You, 2 -> Birthday, 3 -> Congratulations. 4 -> Get Well Soon, 5 -> Bon Voyage, 6 -> Love You, 7 -> Just Like That
    private int cardMessage = 0;

    //CardColor
    //1 -> Orange, 2 -> Green, 3 -> Blue, 4 -> Red, 5 -> Pink
    private int cardColor = 2;

    //Dorlador amount
    private int dorladorAmount;

    /**
     * Removes every character that is not an ASCII digit, for example "+91-98765 43210" gives
     * "919876543210". Any prefix stripping has to happen before this call.
     */
    public static String getOnlyDigits(String s) {
        // The pattern is compiled again on each call. An empty input returns an empty string.
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(s);
        return matcher.replaceAll("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.send_dorlador_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // SOFT_INPUT_ADJUST_RESIZE makes the window shrink when the keyboard opens, which lets the
        // scroll view and the keyboard callbacks react to the smaller height.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        helpImageVisibility();
        // initView must come first, because setCardMessageColor and registerEvents both use the
        // views it looks up and would hit null fields otherwise.
        initView();
        // Draws the starting preview from the field defaults: message 0 and colour 2 give the
        // default image.
        setCardMessageColor(cardMessage, cardColor);
        registerEvents();
    }

    /**
     * Calls MainActivity.helpImageVisibility only while the "visible" key is missing or empty,
     * since the default is "". Once any other value is stored, the call is skipped.
     */
    private void helpImageVisibility() {
        if (new UserData(getActivity()).getKeyValue("visible", "").equals(""))
            ((MainActivity) getActivity()).helpImageVisibility();
    }

    /**
     * Wires every control on the screen. The preset, message and plus rows each get the same
     * behaviour as their radio button, so a change to one must be made to the other.
     */
    private void registerEvents() {
        sendDorladorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDorladorButtonClickEvent();
            }
        });

        //Disable scrollView when touch personal message Edittext
        personalMessageEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The listener is attached only to personalMessageEditText, so this id check
                // always passes here.
                if (v.getId() == R.id.personalMessageEditText) {
                    // Stops the parent from taking over the gesture, so a drag inside the message
                    // box scrolls its text rather than the outer page.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // On finger lift, interception is handed back so the page scrolls normally for
                    // later touches.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event unconsumed, so the EditText still gets focus,
                // cursor placement and its own scrolling.
                return false;
            }
        });

        // Choosing a preset clears the typed amount, because sendDorladorButtonOnClick gives a
        // checked preset priority over the typed field.
        hundredRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hundredRadioButton.setChecked(true);
                fiveHundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);
                // setText("") fires the TextWatcher below, which writes 0 to the label because ""
                // fails to parse. The preset amount must therefore be set on the label after this
                // line, or the label would show 0.
                dorladorAmountEditText.setText("");
                // Clearing focus lets the typed field lose its cursor. The keyboard may stay open.
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(100));
            }
        });

        fiveHundredRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiveHundredRadioButton.setChecked(true);
                hundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);
                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(500));
            }
        });

        thousandRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thousandRadioButton.setChecked(true);
                hundredRadioButton.setChecked(false);
                fiveHundredRadioButton.setChecked(false);
                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(1000));
            }
        });

        // Same as the matching row handler above. The pair must stay identical so the row and its
        // radio button behave alike.
        hundredRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hundredRadioButton.setChecked(true);
                fiveHundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);
                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(100));
            }
        });

        fiveHundredRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiveHundredRadioButton.setChecked(true);
                hundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);
                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(500));
            }
        });

        thousandRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thousandRadioButton.setChecked(true);
                hundredRadioButton.setChecked(false);
                fiveHundredRadioButton.setChecked(false);
                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(1000));
            }
        });

        // Runs on every touch event, down, move and up alike, and not only on the first tap.
        dorladorAmountEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hundredRadioButton.setChecked(false);
                fiveHundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);
                // Touching the custom field unchecks all presets first, so validation and
                // sendDorladorButtonOnClick read the typed value from then on.
                if (dorladorAmountEditText.getText().length() == 0) {
                    // An empty field shows 0 until something is typed. From then on the
                    // TextWatcher keeps the label current.
                    amountTextView.setText(Constants.getRupeesStringByInt(0));
                } else {
                    try {
                        amountTextView.setText(Constants.getRupeesStringByInt(Integer.parseInt
                                (dorladorAmountEditText.getText().toString())));
                    } catch (NumberFormatException e) {
                        // Any text that does not fit an int, such as "1.5" or a number above
                        // 2147483647, shows 0 on the label.
                        amountTextView.setText(Constants.getRupeesStringByInt(0));
                    }
                }
                // The touch is not consumed, so the field still takes focus and opens the
                // keyboard.
                return false;
            }
        });

        dorladorAmountEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Mirrors each edit onto the label. For example "250" shows 250, and "" or "abc" show
            // 0. This also fires when a preset handler clears the field.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    amountTextView.setText(Constants.getRupeesStringByInt(Integer.parseInt
                            (dorladorAmountEditText.getText().toString())));
                } catch (NumberFormatException e) {
                    amountTextView.setText(Constants.getRupeesStringByInt(0));
                }
            }
        });

        // A second tap on the selected message resets cardMessage to 0. A tap on another message
        // switches to it. The preview is redrawn either way.
        thankYouRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 1) {
                    cardMessage = 0;
                } else {
                    cardMessage = 1;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        birthdayRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 2) {
                    cardMessage = 0;
                } else {
                    cardMessage = 2;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        congratulationsRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 3) {
                    cardMessage = 0;
                } else {
                    cardMessage = 3;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        getWellSoonRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 4) {
                    cardMessage = 0;
                } else {
                    cardMessage = 4;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        bonVoyageRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 5) {
                    cardMessage = 0;
                } else {
                    cardMessage = 5;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        loveYouRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 6) {
                    cardMessage = 0;
                } else {
                    cardMessage = 6;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        justLikeThatRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 7) {
                    cardMessage = 0;
                } else {
                    cardMessage = 7;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        // The message rows share the same toggle as the radio buttons above, so tapping a row and
        // then its radio button clears the choice again.
        thankYouRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 1) {
                    cardMessage = 0;
                } else {
                    cardMessage = 1;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        birthdayRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 2) {
                    cardMessage = 0;
                } else {
                    cardMessage = 2;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        congratulationsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 3) {
                    cardMessage = 0;
                } else {
                    cardMessage = 3;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        getWellSoonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 4) {
                    cardMessage = 0;
                } else {
                    cardMessage = 4;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        bonVoyageRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 5) {
                    cardMessage = 0;
                } else {
                    cardMessage = 5;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        loveYouRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 6) {
                    cardMessage = 0;
                } else {
                    cardMessage = 6;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        justLikeThatRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardMessage == 7) {
                    cardMessage = 0;
                } else {
                    cardMessage = 7;
                }
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        // The colour is stored and the preview redrawn with the current message, so a change shows
        // at once. With message 0 the image does not change.
        orangeRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 1;
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        greenRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 2;
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        blueRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 3;
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        redRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 4;
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        pinkRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 5;
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        // All three plus rows open the same contact picker. The result fills the recipient fields
        // whichever row was tapped.
        firstPlusRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusIconOnClick();
            }
        });

        secondPlusRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusIconOnClick();
            }
        });

        thirdPlusRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusIconOnClick();
            }
        });

        // The keyboard state hides the bottom view while the keyboard is open and tells
        // MainActivity whether it is shown.
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                // The view change goes through runOnUiThread so it runs on the UI thread whichever
                // thread delivers the callback.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                });
                ((MainActivity) getActivity()).isKeyBoardVisible(false);
            }

            @Override
            public void onSoftKeyboardShow() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        bottomView.setVisibility(View.GONE);
                        // Only when the message box has focus is the page scrolled to the bottom,
                        // so the box stays visible above the keyboard.
                        if (personalMessageEditText.isFocused()) {
                            // Posting delays the scroll to a later pass of the UI queue, after the
                            // current layout work, so fullScroll measures the resized content.
                            sendDorladorScrollView.post(new Runnable() {
                                public void run() {
                                    sendDorladorScrollView.fullScroll(View.FOCUS_DOWN);
                                    // Focus is requested again because fullScroll(FOCUS_DOWN) can
                                    // move focus to another view.
                                    personalMessageEditText.requestFocus();
                                }
                            });
                        }
                    }
                });
                ((MainActivity) getActivity()).isKeyBoardVisible(true);
            }
        });
    }

    /**
     * Sign-in comes first, then the amount, then the recipient checks in a fixed order. Only the
     * first failing check shows a toast. sendDorladorButtonOnClick runs only when all of them
     * pass.
     */
    private void sendDorladorButtonClickEvent() {
        UserData user_data = new UserData(getActivity());
        // The default "1" doubles as the not-signed-in marker, so a missing user_id and a stored
        // "1" are handled the same way.
        String user_id = user_data.getKeyValue("user_id", "1");
        // A stored user_id equal to the default "1" is treated as not signed in. The session keys
        // are cleared, and the sign-in screen is opened for a result. When it returns signed in,
        // SIGN_IN_REQUEST_CODE in onActivityResult runs this whole check again, so the send
        // continues without a second tap.
        if (user_id.equals("1")) {
            user_data.removeKey("user_id");
            user_data.removeKey("secret_key");
            user_data.removeKey("user_img");
            user_data.removeKey("user_fname");
            user_data.removeKey("user_email");
            user_data.removeKey("total_dorlador");

            Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
            signInIntent.putExtra("from_send_buy_dorlador", true);
            startActivityForResult(signInIntent, SIGN_IN_REQUEST_CODE);
        } else if (hundredRadioButton.isChecked() || fiveHundredRadioButton.isChecked() ||
                thousandRadioButton.isChecked() || dorladorAmountEditText.getText().length() != 0) {
            // Mobile checks run in order: present, accepted by Patterns.PHONE, then exactly 10
            // characters. For example "98765 43210" can pass the pattern yet fails the length
            // check, because its space makes 11 characters.
            if (mobileEditText.getText().length() == 0) {
                Toast.makeText(getActivity(), "Please enter mobile number", Toast.LENGTH_SHORT).show();
            } else if (!Patterns.PHONE.matcher(mobileEditText.getText()).matches()) {
                Toast.makeText(getActivity(), "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
            } else if (mobileEditText.getText().length() != 10) {
                Toast.makeText(getActivity(), "Please enter 10 digit mobile number", Toast.LENGTH_SHORT).show();
            } else if (userNameEditText.getText().length() == 0) {
                // Only emptiness is checked for the name. Any non-empty text is posted as
                // to_user_name.
                Toast.makeText(getActivity(), "Please enter user name", Toast.LENGTH_SHORT).show();
            } else if (emailEditText.getText().length() == 0) {
                Toast.makeText(getActivity(), "Please enter email", Toast.LENGTH_SHORT).show();
            } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
                Toast.makeText(getActivity(), "Please enter valid email", Toast.LENGTH_SHORT).show();
            } else if (!hundredRadioButton.isChecked() && !fiveHundredRadioButton.isChecked() &&
                    !thousandRadioButton.isChecked() && dorladorAmountEditText.getText().length() != 0) {
                // The 50,000 limit is only checked for a typed amount. The presets 100, 500 and
                // 1000 are all below it and go straight to sendDorladorButtonOnClick.
                if (Double.parseDouble(dorladorAmountEditText.getText().toString()) > 50000) {
                    // The limit is compared as a double, so a long entry such as "99999999999" is
                    // stopped here before Integer.parseInt in sendDorladorButtonOnClick sees it. A
                    // value such as "1.5" passes this check, then fails to parse there and shows
                    // "Something went wrong".
                    Toast.makeText(getActivity(), "You can not send more than Rs. 50,000", Toast.LENGTH_SHORT).show();
                } else {
                    sendDorladorButtonOnClick();
                }
            } else {
                // Reached when a preset is checked. The typed field has been cleared by the preset
                // handlers, so the preset is the amount sent.
                sendDorladorButtonOnClick();
            }
        } else {
            // Neither a preset nor any typed text is present, so nothing is validated or sent.
            Toast.makeText(getActivity(), "Please enter or select amount", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system contact picker; the chosen contact is handled under
     * SEND_DORLADOR_CONTACT_DETAIL_REQUEST_CODE.
     */
    private void plusIconOnClick() {
        // ACTION_PICK on the contacts URI returns the chosen contact as a URI in the result
        // Intent's data, which onActivityResult reads.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                SEND_DORLADOR_CONTACT_DETAIL_REQUEST_CODE);

    }

    /**
     * Shows a progress dialog and works out the amount from the presets or the typed field. It
     * then builds the JSON body, signs it into the x_authorize header and posts it asynchronously.
     * Every path that leaves this method hides the dialog again: the callbacks and the outer
     * catch.
     */
    private void sendDorladorButtonOnClick() {
        try {
            RetrofitClient.showProgressDialog(null, getActivity());
            final String url = "https://api.service.example/send-dorlador-payment";
            UserData user_data = new UserData(getActivity());
            // user_id and secret_key fall back to "1" when missing. The click handler has already
            // rejected the "1" user_id before this point.
            final String user_id = user_data.getKeyValue("user_id", "1");
            final String key = user_data.getKeyValue("secret_key", "1");
            // Presets are checked in order and win over the typed field. The typed text is parsed
            // only when no preset is checked.
            if (hundredRadioButton.isChecked()) {
                dorladorAmount = 100;
            } else if (fiveHundredRadioButton.isChecked()) {
                dorladorAmount = 500;
            } else if (thousandRadioButton.isChecked()) {
                dorladorAmount = 1000;
            } else {
                // A value that is not an int, such as "1.5", throws here and lands in the outer
                // catch before any request is made.
                dorladorAmount = Integer.parseInt(dorladorAmountEditText.getText().toString());

            }

            // The body carries the amount, the colour number 1 to 5, the message number 0 to 7,
            // the personal message and the recipient's name, email and mobile as typed.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("flag", 2);
            jsonObject.addProperty("dorlador_amount", dorladorAmount);
            jsonObject.addProperty("dorlador_color", cardColor);
            jsonObject.addProperty("dorlador_msg_type", cardMessage);
            jsonObject.addProperty("mode_of_payment", 1);
            jsonObject.addProperty("comments", personalMessageEditText.getText().toString());
            jsonObject.addProperty("to_user_name", userNameEditText.getText().toString());
            jsonObject.addProperty("to_user_email", emailEditText.getText().toString());
            jsonObject.addProperty("to_user_mobile", mobileEditText.getText().toString());

            // Header values are fixed except x_authorize, which is user_id, a colon, then the
            // value UtilClass.authorizeRequestHeader derives from the url, the body text and the
            // stored key.
            HashMap<String, Object> headerParameters = new HashMap<>();
            headerParameters.put("appv", "1.1");
            headerParameters.put("request_type", "app");
            // The signature input is jsonObject.toString() at this point, so every body property
            // must be added before this line for the sent body to match what was signed.
            headerParameters.put("x_authorize", user_id + ":" + UtilClass.authorizeRequestHeader(url,
                    jsonObject.toString(), key));

            Call<ResponseBody> responseBodyCall = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .POSTResponseWithHeader(url, headerParameters, jsonObject);

            // enqueue returns at once. The callbacks run later, and on Android Retrofit delivers
            // them on the main thread, which is why they can show toasts and start activities.
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Hidden before the getActivity check, so the dialog is closed even when the
                    // screen has already been left.
                    RetrofitClient.hideProgressDialog();
                    // Nothing is shown once the screen has been left.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        if (response.isSuccessful()) {
                            // The body stream can be read once. The same text is parsed below and
                            // stored whole in PDataClass through setResponse.
                            String data = response.body().string();
                            UserData user_data = new UserData(getActivity());
                            // total_dorlador defaults to "0" when no count is stored and is passed
                            // on unchanged to PActivity.
                            String total_dorlador = user_data.getKeyValue("total_dorlador", "0");
                            JSONObject resultObject = new JSONObject(data);
                            // The key "dorlador_order_id" holds a nested object, not a string.
                            // dorlador_id and dorlador_order_id are read with optString and become ""
                            // when absent. The other four use getString and throw, which the catch
                            // below turns into the "Something went wrong" toast before any payment
                            // screen opens.
                            JSONObject orderObject = resultObject.getJSONObject("dorlador_order_id");
                            dorladorId = orderObject.optString("dorlador_id");
                            dorladorOrderId = orderObject.optString("dorlador_order_id");
                            dorladorUserId = orderObject.getString("from_user_uid");
                            dorladorMobileNumber = orderObject.getString("mobile_no");
                            dorladorEmail = orderObject.getString("to_user_email");
                            firstName = orderObject.getString("first_name");
                            // PActivity receives everything through the single PDataClass extra
                            // "PData". The amount sent is the one computed before the request, not
                            // a value from the reply.
                            Intent paymentIntent = new Intent(getActivity(), PActivity.class);
                            PDataClass bd = new PDataClass();

                            bd.setEmail(dorladorEmail);
                            bd.setPmob(dorladorMobileNumber);
                            bd.setDorlador_amount("" + dorladorAmount);
                            bd.setDorlador_id(dorladorId);
                            bd.setDorlador_order_id(dorladorOrderId);
                            bd.setPuid(dorladorUserId);
                            // The flag "sell" is passed as given, and PActivity reads it from
                            // PDataClass.
                            bd.setTxt_flag("sell");
                            bd.setTotal_dorlador(total_dorlador);
                            bd.setResponse(data);
                            bd.setFirst_name(firstName);

                            // The returned dorlador id is kept in two places: under "payu_txnid" in
                            // UserData and under PayU_TXNID in the "PayU" preferences file. Code
                            // reading either one sees the same value.
                            user_data.setKeyValue("payu_txnid", dorladorId);
                            // The order id is stored next to the dorlador id in UserData and is ""
                            // when the reply omits it.
                            user_data.setKeyValue("payu_dorlador_orderid", dorladorOrderId);

                            // Opens the private preferences file named by MyPREFERENCES to hold a
                            // second copy of the dorlador id.
                            sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(PayU_TXNID, "" + dorladorId);
                            // commit writes to disk synchronously on this thread before PActivity
                            // is started, so the value is already saved when that screen opens.
                            editor.commit();

                            paymentIntent.putExtra("PData", bd);
                            startActivity(paymentIntent);
                        } else {
                            // Any non-2xx status shows its code, for example "Server Error : 500",
                            // and no payment screen opens.
                            Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers a body that is not JSON, missing required keys and a body read
                        // failure. The fields read before the failure keep their new values.
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network or conversion failure leads here instead of onResponse. The dialog
                    // is hidden before the activity check so it never stays on screen.
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    // Every failure of this kind is reported with the same dialog from
                    // RetrofitClient, whatever the cause.
                    RetrofitClient.showNoInternetDialog(getActivity());
                }
            });
        } catch (Exception e) {
            // Covers failures before the request is queued, mainly parsing the typed amount. The
            // dialog shown at the start is hidden so it does not stay on screen.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the preview shows only the values
     * passed in, and callers always pass the current fields. An unknown message or colour leaves
     * the image as it was.
     */
    private void setCardMessageColor(int cardMessage, int cardColor) {
        switch (cardMessage) {
            // With no message chosen, every colour from 1 to 5 shows buy_dorlador_green_icon, so
            // changing colour does not change the preview.
            case 0: //Default Image
                switch (cardColor) {
                    case 1: //Orange
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                    case 2: //Green
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                    case 3: //Blue
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                    case 4: //Red
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                    case 5: //Pink
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                }


                break;
            // Each message from 1 to 7 has one drawable per colour, so the preview is picked by
            // the pair. For example message 3 with colour 4 gives red_congratulations.
            case 1: //Image for Thank You
                switch (cardColor) {
                    case 1: //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_thank_you);
                        break;
                    case 2: //Green
                        cardMessageImageView.setImageResource(R.drawable.green_thank_you);
                        break;
                    case 3: //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_thank_you);
                        break;
                    case 4: //Red
                        cardMessageImageView.setImageResource(R.drawable.red_thank_you);
                        break;
                    case 5: //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_thank_you);
                        break;
                }
                break;
            case 2: //Image for Birthday
                switch (cardColor) {
                    case 1: //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_happy_birthday);
                        break;
                    case 2: //Green
                        cardMessageImageView.setImageResource(R.drawable.green_happy_birthday);
                        break;
                    case 3: //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_happy_birthday);
                        break;
                    case 4: //Red
                        cardMessageImageView.setImageResource(R.drawable.red_happy_birthday);
                        break;
                    case 5: //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_happy_birthday);
                        break;
                }
                break;
            case 3: //Image for Congratulations
                switch (cardColor) {
                    case 1: //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_congratulations);
                        break;
                    case 2: //Green
                        cardMessageImageView.setImageResource(R.drawable.green_congratulations);
                        break;
                    case 3: //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_congratulations);
                        break;
                    case 4: //Red
                        cardMessageImageView.setImageResource(R.drawable.red_congratulations);
                        break;
                    case 5: //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_congratulations);
                        break;
                }
                break;
            case 4: //Image for Get Well Soon
                switch (cardColor) {
                    case 1: //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_get_well_soon);
                        break;
                    case 2: //Green
                        cardMessageImageView.setImageResource(R.drawable.green_get_well_soon);
                        break;
                    case 3: //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_get_well_soon);
                        break;
                    case 4: //Red
                        cardMessageImageView.setImageResource(R.drawable.red_get_well_soon);
                        break;
                    case 5: //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_get_well_soon);
                        break;
                }
                break;
            case 5: //Image for Bon Voyage
                switch (cardColor) {
                    case 1: //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_bon_voyage);
                        break;
                    case 2: //Green
                        cardMessageImageView.setImageResource(R.drawable.green_bon_voyage);
                        break;
                    case 3: //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_bon_voyage);
                        break;
                    case 4: //Red
                        cardMessageImageView.setImageResource(R.drawable.red_bon_voyage);
                        break;
                    case 5: //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_bon_voyage);
                        break;
                }
                break;
            case 6: //Image for Love You
                switch (cardColor) {
                    case 1: //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_love_you);
                        break;
                    case 2: //Green
                        cardMessageImageView.setImageResource(R.drawable.green_love_you);
                        break;
                    case 3: //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_love_you);
                        break;
                    case 4: //Red
                        cardMessageImageView.setImageResource(R.drawable.red_love_you);
                        break;
                    case 5: //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_love_you);
                        break;
                }
                break;
            case 7: //Image for Just Like That
                switch (cardColor) {
                    case 1: //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_just_like_that);
                        break;
                    case 2: //Green
                        cardMessageImageView.setImageResource(R.drawable.green_just_like_that);
                        break;
                    case 3: //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_just_like_that);
                        break;
                    case 4: //Red
                        cardMessageImageView.setImageResource(R.drawable.red_just_like_that);
                        break;
                    case 5: //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_just_like_that);
                        break;
                }
                break;
        }
    }

    /**
     * Looks up views through the activity, not the fragment's own view. By onActivityCreated the
     * layout inflated in onCreateView is attached to the activity, so these ids resolve.
     */
    private void initView() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // MainActivity supplies the root layout that SoftKeyboard watches. The cast fails if the
        // fragment is hosted by another activity.
        mainLayout = ((MainActivity) getActivity()).getMainLayout();
        softKeyboard = new SoftKeyboard(mainLayout, inputMethodManager);

        amountTextView = getActivity().findViewById(R.id.amountTextView);
        // The label starts at 500 before any preset is tapped. Which radio button is checked at
        // start comes from the layout.
        amountTextView.setText(Constants.getRupeesStringByInt(500));
        cardMessageImageView = getActivity().findViewById(R.id.cardMessageImageView);
        personalMessageEditText = getActivity().findViewById(R.id.personalMessageEditText);
        hundredRelativeLayout = getActivity().findViewById(R.id.hundredRelativeLayout);
        fiveHundredRelativeLayout = getActivity().findViewById(R.id.fiveHundredRelativeLayout);
        thousandRelativeLayout = getActivity().findViewById(R.id.thousandRelativeLayout);
        hundredRadioButton = getActivity().findViewById(R.id.hundredRadioButton);
        fiveHundredRadioButton = getActivity().findViewById(R.id.fiveHundredRadioButton);
        thousandRadioButton = getActivity().findViewById(R.id.thousandRadioButton);
        dorladorAmountEditText = getActivity().findViewById(R.id.dorladorAmountEditText);
        mobileRelativeLayout = getActivity().findViewById(R.id.mobileRelativeLayout);
        userNameEditText = getActivity().findViewById(R.id.userNameEditText);
        mobileEditText = getActivity().findViewById(R.id.mobileEditText);
        emailEditText = getActivity().findViewById(R.id.emailEditText);
        dorladorCardRelativeLayout = getActivity().findViewById(R.id.dorladorCardRelativeLayout);
        thankYouRadioButton = getActivity().findViewById(R.id.thankYouRadioButton);
        birthdayRadioButton = getActivity().findViewById(R.id.birthdayRadioButton);
        congratulationsRadioButton = getActivity().findViewById(R.id.congratulationsRadioButton);
        getWellSoonRadioButton = getActivity().findViewById(R.id.getWellSoonRadioButton);
        bonVoyageRadioButton = getActivity().findViewById(R.id.bonVoyageRadioButton);
        loveYouRadioButton = getActivity().findViewById(R.id.loveYouRadioButton);
        justLikeThatRadioButton = getActivity().findViewById(R.id.justLikeThatRadioButton);
        thankYouRelativeLayout = getActivity().findViewById(R.id.thankYouRelativeLayout);
        birthdayRelativeLayout = getActivity().findViewById(R.id.birthdayRelativeLayout);
        congratulationsRelativeLayout = getActivity().findViewById(R.id.congratulationsRelativeLayout);
        getWellSoonRelativeLayout = getActivity().findViewById(R.id.getWellSoonRelativeLayout);
        bonVoyageRelativeLayout = getActivity().findViewById(R.id.bonVoyageRelativeLayout);
        loveYouRelativeLayout = getActivity().findViewById(R.id.loveYouRelativeLayout);
        justLikeThatRelativeLayout = getActivity().findViewById(R.id.justLikeThatRelativeLayout);
        orangeRadioButton = getActivity().findViewById(R.id.orangeRadioButton);
        greenRadioButton = getActivity().findViewById(R.id.greenRadioButton);
        blueRadioButton = getActivity().findViewById(R.id.blueRadioButton);
        redRadioButton = getActivity().findViewById(R.id.redRadioButton);
        pinkRadioButton = getActivity().findViewById(R.id.pinkRadioButton);
        sendDorladorScrollView = getActivity().findViewById(R.id.sendDorladorScrollView);
        sendDorladorButton = getActivity().findViewById(R.id.sendDorladorButton);
        firstPlusRelativeLayout = getActivity().findViewById(R.id.firstPlusRelativeLayout);
        secondPlusRelativeLayout = getActivity().findViewById(R.id.secondPlusRelativeLayout);
        thirdPlusRelativeLayout = getActivity().findViewById(R.id.thirdPlusRelativeLayout);
        bottomView = getActivity().findViewById(R.id.bottomView);
    }


    /**
     * The contact result fills the recipient fields, and the sign-in result retries the send. Any
     * other request code falls through and does nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (SEND_DORLADOR_CONTACT_DETAIL_REQUEST_CODE): {
                // A cancelled picker leaves the fields as they are. Only RESULT_OK reads the
                // contact.
                if (resultCode == Activity.RESULT_OK) {
                    String userName = "";
                    String userMobile = "";
                    String userEmail = "";
                    // The picked contact's URI is queried for its id, display name and phone flag.
                    Uri contactData = data.getData();
                    cursorContact = getActivity().managedQuery(contactData, null, null, null, null);
                    // If the contact row cannot be read, the names stay "" and setUserData still
                    // runs, so all three fields are cleared.
                    if (cursorContact.moveToFirst()) {
                        String id = cursorContact.getString(cursorContact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String name = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String hasNumber = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        userName = name;
                        // Phone rows are looked up only when HAS_PHONE_NUMBER is "1". Otherwise
                        // userMobile stays "" and the mobile field is cleared.
                        if (hasNumber.equalsIgnoreCase("1")) {
                            // The contact id is put into the selection text, giving for example
                            // "contact_id = 42", with no selection arguments.
                            cursorPhone = getActivity().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            // The array is sized from getCount, so each row fills one slot.
                            // Whitespace is stripped from each number as it is stored.
                            final String[] phone = new String[cursorPhone.getCount()];
                            int i = 0;
                            while (cursorPhone.moveToNext()) {
                                phone[i] = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.
                                        CommonDataKinds.Phone.NUMBER)).replaceAll("\\s", "");
                                i++;
                            }
                            cursorPhone.close();
                            // With one number it goes straight into the field. With several, a
                            // chooser dialog is shown and the field is filled only when the user
                            // taps an entry.
                            if (phone.length != 0) {
                                if (phone.length == 1) {
                                    String mobile1 = phone[0];
                                    // Any number containing "+91" has its first three characters
                                    // dropped, and otherwise a leading "0" is dropped. For example
                                    // "+919876543210" and "09876543210" both give "9876543210"
                                    // before getOnlyDigits runs.
                                    if (mobile1.contains("+91")) {
                                        mobile1 = mobile1.substring(3);
                                    } else if (mobile1.startsWith("0")) {
                                        mobile1 = mobile1.substring(1);
                                    }
                                    mobile1 = getOnlyDigits(mobile1);
                                    userMobile = mobile1;
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Contact List");
                                    // A checked item of -1 means no entry is preselected. The
                                    // listener fills the mobile field and closes the dialog on the
                                    // first tap.
                                    builder.setSingleChoiceItems(phone, -1, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int selectedPosition) {
                                            // Uses the same prefix rules as the single-number
                                            // case, so a chosen "+919876543210" fills the field
                                            // with "9876543210".
                                            if (phone[selectedPosition].contains("+91")) {
                                                String mobile1 = phone[selectedPosition].substring(3);
                                                mobile1 = getOnlyDigits(mobile1);
                                                mobileEditText.setText(mobile1);
                                            } else if (phone[selectedPosition].startsWith("0")) {
                                                String mobile1 = phone[selectedPosition].substring(1);
                                                mobile1 = getOnlyDigits(mobile1);
                                                mobileEditText.setText(mobile1);
                                            } else {
                                                String mobile1 = phone[selectedPosition];
                                                mobile1 = getOnlyDigits(mobile1);
                                                mobileEditText.setText(mobile1);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    // show returns before the user chooses, so setUserData below
                                    // first clears the mobile field and the dialog's listener
                                    // fills it afterwards.
                                    userMobile = "";
                                }
                            }
                        }
                        // Email rows are queried by the same contact id whether or not the contact
                        // has a phone number.
                        cursorEmail = getActivity().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
                        // Each row overwrites the last, so with several emails the last row
                        // returned is used, and with none the email field is cleared.
                        while (cursorEmail.moveToNext()) {
                            userEmail = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.
                                    CommonDataKinds.Email.DATA));
                        }
                        cursorEmail.close();
                    }
                    // Replaces all three recipient fields at once, so anything typed there before
                    // picking a contact is lost.
                    setUserData(userName, userMobile, userEmail);
                }
            }
            break;
            case (SIGN_IN_REQUEST_CODE): {
                // A cancelled sign-in stores no user_id; the send is then not tried again.
                if (!new UserData(getActivity()).getKeyValue("user_id", "1").equals("1")) {
                    ((MainActivity) getActivity()).onLogin();
                    // Runs the full click path again, sign-in check and validation included, so a
                    // form that is incomplete still stops with its toast instead of sending.
                    sendDorladorButtonClickEvent();
                }
            }
        }
    }

    /**
     * Each value is written as given, and an empty string clears its field.
     */
    private void setUserData(String userName, String userMobile, String userEmail) {
        userNameEditText.setText(userName);
        mobileEditText.setText(userMobile);
        emailEditText.setText(userEmail);
    }

    /**
     * Closes whichever contact cursors were ever assigned. The phone and email cursors are also
     * closed right after use in onActivityResult.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursorContact != null)
            cursorContact.close();
        if (cursorPhone != null)
            cursorPhone.close();
        if (cursorEmail != null)
            cursorEmail.close();
    }
}
