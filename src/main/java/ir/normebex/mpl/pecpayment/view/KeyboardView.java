/*
 * Numeric keypad view that fills four text fields (password, CVV2, year and month) from its own
 * on-screen digit keys. Tapping or focusing a field makes it the target: the keypad table is
 * shown, that field is highlighted and disabled, the other three are dimmed and enabled, and
 * activeEditText records which field gets key presses. onClick sends each key to the target field,
 * appending a digit, clearing it or deleting its last character. When a field reaches its length,
 * focus moves along the chain password, CVV2, month, year, and the focus listener of the next
 * field then makes it the target. Callers read the values through the getters and show or hide the
 * keypad and the secondary fields with the public toggles.
 */
package ir.normebex.mpl.pecpayment.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;

import java.util.ArrayList;

/**
 * Inflates R.layout.keyboard into itself and acts as the one click listener for all twelve keypad
 * keys, so the keypad needs no wiring from outside beyond adding the view.
 */
public class KeyboardView extends FrameLayout implements View.OnClickListener {
    /**
     * Table holding the digit, clear and backspace keys; it is made visible when any field is
     * selected and hidden only by hideKeypad.
     */
    private TableLayout T_t9;
    /**
     * Field for the password; in onClick it is case 1 and the first step of the focus chain.
     */
    private EditText editText_otp;
    private EditText editText_cvv2;
    private EditText editText_year;
    private EditText editText_month;
    private int _focusDelay = 700;
    private TextView seprator1;
    private LinearLayout content;

    /**
     * setText("") empties the field but leaves activeEditText unchanged, so if the password field
     * is still the target, later key presses keep appending to it.
     */
    public final void clearPassword() {
        this.editText_otp.setText("");
    }

    /**
     * Maps each key position to the digit it shows and types; init fills it in order 0 to 9, so
     * key N currently shows and types N.
     */
    private ArrayList<Integer> numbers = new ArrayList<Integer>();

    /**
     * Turns off the scroll to the bottom of CardPaymentDialog.scrollView on every field selection,
     * so this view can then be used where that static scroll view is never set. Call it before the
     * user first selects a field, because the listeners read the flag each time they run.
     */
    public void setKeyboardForCTC() {
        this._scrollOnFocus = false;
    }

    /**
     * When true, selecting a field posts a scroll on the shared CardPaymentDialog.scrollView. That view
     * must already be set by then.
     */
    private boolean _scrollOnFocus = true;

    // 1 = password, 2 = cvv2, 3 = year, 4 = month
    private int activeEditText = 0;

    /**
     * All three constructors inflate the layout before calling init, because init looks up the
     * fields and keys by id and would get null for each of them if the layout were not yet
     * attached.
     */
    public KeyboardView(Context context) {
        super(context);
        inflate(getContext(), R.layout.keyboard, this);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.keyboard, this);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.keyboard, this);
        init();
    }

    /**
     * Builds the digit list, finds the child views, adds a focus listener and a click listener to
     * each of the four fields, and then labels and wires the keys. The digit list must be filled
     * first, because the key labels near the end read it by index.
     */
    private void init() {
        numbers.add(0);
        numbers.add(1);
        numbers.add(2);
        numbers.add(3);
        numbers.add(4);
        numbers.add(5);
        numbers.add(6);
        numbers.add(7);
        numbers.add(8);
        numbers.add(9);

        // Every cast assumes the keyboard layout declares these ids with these widget types; a
        // missing id leaves a field null and fails later when a listener runs.
        this.editText_otp = (EditText) super.findViewById(R.id.password_field);

        this.T_t9 = (TableLayout) super.findViewById(R.id.keyboard);
        editText_cvv2 = (EditText) super.findViewById(R.id.cvv2_field);
        editText_year = (EditText) super.findViewById(R.id.year_field);
        editText_month = (EditText) super.findViewById(R.id.month_field);
        seprator1 = (TextView) super.findViewById(R.id.seprator);
        content = (LinearLayout) super.findViewById(R.id.content);

        // Runs on any focus change of the password field; the code does not check hasFocus, so it
        // runs the same way whether focus arrives or leaves. It is also what moves the target back
        // to the password field after requestFocus.
        this.editText_otp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View editView, boolean hasFocus) {
                T_t9.setVisibility(View.VISIBLE);
                editText_cvv2.setHintTextColor(Color.parseColor("#616161"));
                editText_year.setHintTextColor(Color.parseColor("#616161"));
                editText_month.setHintTextColor(Color.parseColor("#616161"));
                editText_cvv2.setTextColor(Color.parseColor("#616161"));
                editText_year.setTextColor(Color.parseColor("#616161"));
                editText_month.setTextColor(Color.parseColor("#616161"));

                // The selected field gets the highlight colour for both its hint and its text; the
                // other three are reset to the dimmed colour above, so only one field looks active
                // at a time.
                editText_otp.setHintTextColor(Color.parseColor("#039BE5"));
                editText_otp.setTextColor(Color.parseColor("#039BE5"));

                // Routes keypad input to the password field; until some field is selected,
                // activeEditText stays 0 and onClick ignores all keys.
                activeEditText = 1;
                // Reads CardPaymentDialog.scrollView, a static field set elsewhere; if it is still
                // null while this flag is true, the post call throws.
                if (_scrollOnFocus) {
                    // The scroll is posted to the view's message queue instead of run at once, so
                    // it takes place after this listener returns and the keypad has been made
                    // visible, and getBottom then reflects the taller content.
                    CardPaymentDialog.scrollView.post(new Runnable() {
                        @Override
                        public void run() {

                            CardPaymentDialog.scrollView.scrollTo(0, CardPaymentDialog.scrollView.getBottom());

                        }
                    });

                }
                // Disables the selected field and enables the others. A disabled view gets no
                // clicks, so tapping the field that is already active does nothing, while any
                // other field can still be tapped to switch.
                editText_otp.setEnabled(false);
                editText_cvv2.setEnabled(true);
                editText_year.setEnabled(true);
                editText_month.setEnabled(true);



            }
        });

        // Repeats the focus handler on a tap, so selecting the field works even when tapping does
        // not change focus, for example when it already has focus.
        this.editText_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T_t9.setVisibility(View.VISIBLE);
                editText_cvv2.setHintTextColor(Color.parseColor("#616161"));
                editText_year.setHintTextColor(Color.parseColor("#616161"));
                editText_month.setHintTextColor(Color.parseColor("#616161"));
                editText_cvv2.setTextColor(Color.parseColor("#616161"));
                editText_year.setTextColor(Color.parseColor("#616161"));
                editText_month.setTextColor(Color.parseColor("#616161"));

                editText_otp.setHintTextColor(Color.parseColor("#039BE5"));
                editText_otp.setTextColor(Color.parseColor("#039BE5"));

                activeEditText = 1;
                if (_scrollOnFocus) {
                    CardPaymentDialog.scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            CardPaymentDialog.scrollView.scrollTo(0, CardPaymentDialog.scrollView.getBottom());
                        }
                    });
                }
                editText_otp.setEnabled(false);
                editText_cvv2.setEnabled(true);
                editText_year.setEnabled(true);
                editText_month.setEnabled(true);


            }
        });


        // Same as the password handler, but for CVV2: it sets activeEditText to 2, highlights and
        // disables CVV2, and dims and enables the other three. The password field's auto-advance
        // reaches CVV2 through this listener.
        this.editText_cvv2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View editView, boolean hasFocus) {
                T_t9.setVisibility(View.VISIBLE);
                editText_otp.setHintTextColor(Color.parseColor("#616161"));
                editText_year.setHintTextColor(Color.parseColor("#616161"));
                editText_month.setHintTextColor(Color.parseColor("#616161"));
                editText_otp.setTextColor(Color.parseColor("#616161"));
                editText_year.setTextColor(Color.parseColor("#616161"));
                editText_month.setTextColor(Color.parseColor("#616161"));

                editText_cvv2.setHintTextColor(Color.parseColor("#039BE5"));
                editText_cvv2.setTextColor(Color.parseColor("#039BE5"));

                activeEditText = 2;
                if (_scrollOnFocus) {
                    CardPaymentDialog.scrollView.post(new Runnable() {
                        @Override
                        public void run() {

                            CardPaymentDialog.scrollView.scrollTo(0, CardPaymentDialog.scrollView.getBottom());

                        }
                    });
                }
                editText_cvv2.setEnabled(false);
                editText_otp.setEnabled(true);
                editText_year.setEnabled(true);
                editText_month.setEnabled(true);

            }
        });

        // Tap version of the CVV2 selection; it must stay in step with the focus listener above,
        // since either one may be the one that selects the field.
        this.editText_cvv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                T_t9.setVisibility(View.VISIBLE);
                editText_otp.setHintTextColor(Color.parseColor("#616161"));
                editText_year.setHintTextColor(Color.parseColor("#616161"));
                editText_month.setHintTextColor(Color.parseColor("#616161"));
                editText_otp.setTextColor(Color.parseColor("#616161"));
                editText_year.setTextColor(Color.parseColor("#616161"));
                editText_month.setTextColor(Color.parseColor("#616161"));

                editText_cvv2.setHintTextColor(Color.parseColor("#039BE5"));
                editText_cvv2.setTextColor(Color.parseColor("#039BE5"));

                activeEditText = 2;
                if (_scrollOnFocus) {
                    CardPaymentDialog.scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            CardPaymentDialog.scrollView.scrollTo(0, CardPaymentDialog.scrollView.getBottom());
                        }
                    });
                }
                editText_cvv2.setEnabled(false);
                editText_otp.setEnabled(true);
                editText_year.setEnabled(true);
                editText_month.setEnabled(true);


            }
        });

        // Selects the year field (case 3). Month's auto-advance lands here through requestFocus,
        // which ends the focus chain.
        this.editText_year.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View editView, boolean hasFocus) {
                T_t9.setVisibility(View.VISIBLE);
                editText_otp.setHintTextColor(Color.parseColor("#616161"));
                editText_cvv2.setHintTextColor(Color.parseColor("#616161"));
                editText_month.setHintTextColor(Color.parseColor("#616161"));
                editText_otp.setTextColor(Color.parseColor("#616161"));
                editText_cvv2.setTextColor(Color.parseColor("#616161"));
                editText_month.setTextColor(Color.parseColor("#616161"));

                editText_year.setHintTextColor(Color.parseColor("#039BE5"));
                editText_year.setTextColor(Color.parseColor("#039BE5"));

                activeEditText = 3;
                if (_scrollOnFocus) {
                    CardPaymentDialog.scrollView.post(new Runnable() {
                        @Override
                        public void run() {

                            CardPaymentDialog.scrollView.scrollTo(0, CardPaymentDialog.scrollView.getBottom());

                        }
                    });
                }
                editText_year.setEnabled(false);
                editText_cvv2.setEnabled(true);
                editText_otp.setEnabled(true);
                editText_month.setEnabled(true);


            }
        });

        // Tap version of the year selection, with the same colours, flag and enabled states as the
        // focus handler above.
        this.editText_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                T_t9.setVisibility(View.VISIBLE);
                editText_otp.setHintTextColor(Color.parseColor("#616161"));
                editText_cvv2.setHintTextColor(Color.parseColor("#616161"));
                editText_month.setHintTextColor(Color.parseColor("#616161"));
                editText_otp.setTextColor(Color.parseColor("#616161"));
                editText_cvv2.setTextColor(Color.parseColor("#616161"));
                editText_month.setTextColor(Color.parseColor("#616161"));

                editText_year.setHintTextColor(Color.parseColor("#039BE5"));
                editText_year.setTextColor(Color.parseColor("#039BE5"));

                activeEditText = 3;
                if (_scrollOnFocus) {
                    CardPaymentDialog.scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            CardPaymentDialog.scrollView.scrollTo(0, CardPaymentDialog.scrollView.getBottom());
                        }
                    });
                }
                editText_year.setEnabled(false);
                editText_cvv2.setEnabled(true);
                editText_otp.setEnabled(true);
                editText_month.setEnabled(true);


            }
        });

        // Selects the month field (case 4). CVV2's auto-advance lands here, so after CVV2 the
        // order goes to month before year.
        this.editText_month.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View editView, boolean hasFocus) {
                T_t9.setVisibility(View.VISIBLE);
                editText_otp.setHintTextColor(Color.parseColor("#616161"));
                editText_year.setHintTextColor(Color.parseColor("#616161"));
                editText_cvv2.setHintTextColor(Color.parseColor("#616161"));
                editText_otp.setTextColor(Color.parseColor("#616161"));
                editText_cvv2.setTextColor(Color.parseColor("#616161"));
                editText_year.setTextColor(Color.parseColor("#616161"));

                editText_month.setHintTextColor(Color.parseColor("#039BE5"));
                editText_month.setTextColor(Color.parseColor("#039BE5"));

                activeEditText = 4;
                if (_scrollOnFocus) {
                    CardPaymentDialog.scrollView.post(new Runnable() {
                        @Override
                        public void run() {

                            CardPaymentDialog.scrollView.scrollTo(0, CardPaymentDialog.scrollView.getBottom());

                        }
                    });
                }
                editText_month.setEnabled(false);
                editText_cvv2.setEnabled(true);
                editText_year.setEnabled(true);
                editText_otp.setEnabled(true);


            }

        });

        // Tap version of the month selection; a change to one month handler should be copied to
        // the other.
        this.editText_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                T_t9.setVisibility(View.VISIBLE);
                editText_otp.setHintTextColor(Color.parseColor("#616161"));
                editText_year.setHintTextColor(Color.parseColor("#616161"));
                editText_cvv2.setHintTextColor(Color.parseColor("#616161"));
                editText_otp.setTextColor(Color.parseColor("#616161"));
                editText_cvv2.setTextColor(Color.parseColor("#616161"));
                editText_year.setTextColor(Color.parseColor("#616161"));

                editText_month.setHintTextColor(Color.parseColor("#039BE5"));
                editText_month.setTextColor(Color.parseColor("#039BE5"));

                activeEditText = 4;
                if (_scrollOnFocus) {
                    CardPaymentDialog.scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            CardPaymentDialog.scrollView.scrollTo(0, CardPaymentDialog.scrollView.getBottom());
                        }
                    });
                }
                editText_month.setEnabled(false);
                editText_cvv2.setEnabled(true);
                editText_year.setEnabled(true);
                editText_otp.setEnabled(true);


            }
        });


        // Each key gets this view as its listener, and its label comes from the same index of
        // numbers that onClick appends, so the label and the typed digit stay matched if the list
        // order changes.
        super.findViewById(R.id.t9_key_0).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_0)).setText(this.numbers.get(0).toString());
        super.findViewById(R.id.t9_key_1).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_1)).setText(this.numbers.get(1).toString());
        super.findViewById(R.id.t9_key_2).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_2)).setText(this.numbers.get(2).toString());
        super.findViewById(R.id.t9_key_3).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_3)).setText(this.numbers.get(3).toString());
        super.findViewById(R.id.t9_key_4).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_4)).setText(this.numbers.get(4).toString());
        super.findViewById(R.id.t9_key_5).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_5)).setText(this.numbers.get(5).toString());
        super.findViewById(R.id.t9_key_6).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_6)).setText(this.numbers.get(6).toString());
        super.findViewById(R.id.t9_key_7).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_7)).setText(this.numbers.get(7).toString());
        super.findViewById(R.id.t9_key_8).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_8)).setText(this.numbers.get(8).toString());
        super.findViewById(R.id.t9_key_9).setOnClickListener(this);
        ((TextView) super.findViewById(R.id.t9_key_9)).setText(this.numbers.get(9).toString());
        // Clear and backspace get no label from numbers; their text comes from the layout.
        super.findViewById(R.id.t9_key_clear).setOnClickListener(this);
        super.findViewById(R.id.t9_key_backspace).setOnClickListener(this);

    }

    /**
     * Picks the target field from activeEditText, then handles the key by its view id. A digit key
     * appends numbers.get(n) as text, clear empties the field, and backspace removes one trailing
     * character. A value of 0, or any value other than 1 to 4, matches no case, so the key press
     * is dropped.
     */
    @Override
    public void onClick(View view) {
        int id;
        switch (this.activeEditText) {
            case 1:
                // The id is read inside each case rather than once before the switch, so keys
                // pressed with no field selected never reach any id check.
                id = view.getId();
                // Digit keys and control keys are checked in two separate chains. A digit id
                // matches neither control branch below, and a control id matches none of the digit
                // branches.
                if (id == R.id.t9_key_0) {
                    this.editText_otp.append(this.numbers.get(0).toString());
                } else if (id == R.id.t9_key_1) {
                    this.editText_otp.append(this.numbers.get(1).toString());
                } else if (id == R.id.t9_key_2) {
                    this.editText_otp.append(this.numbers.get(2).toString());
                } else if (id == R.id.t9_key_3) {
                    this.editText_otp.append(this.numbers.get(3).toString());
                } else if (id == R.id.t9_key_4) {
                    this.editText_otp.append(this.numbers.get(4).toString());
                } else if (id == R.id.t9_key_5) {
                    this.editText_otp.append(this.numbers.get(5).toString());
                } else if (id == R.id.t9_key_6) {
                    this.editText_otp.append(this.numbers.get(6).toString());
                } else if (id == R.id.t9_key_7) {
                    this.editText_otp.append(this.numbers.get(7).toString());
                } else if (id == R.id.t9_key_8) {
                    this.editText_otp.append(this.numbers.get(8).toString());
                } else if (id == R.id.t9_key_9) {
                    this.editText_otp.append(this.numbers.get(9).toString());
                }

                // setText(null) leaves the field empty, since TextView treats null text as an
                // empty string.
                if (id == R.id.t9_key_clear) {
                    this.editText_otp.setText(null);
                } else if (id == R.id.t9_key_backspace) {
                    // Deletes only the last character, for example "1234" becomes "123"; the
                    // length check makes backspace on an empty field do nothing instead of calling
                    // delete(-1, 0).
                    Editable editable = this.editText_otp.getText();
                    int length = editable.length();
                    if (length > 0) {
                        editable.delete(length - 1, length);
                    }
                }

                // Auto-advances once the password is longer than 12 characters, that is, when the
                // 13th digit is typed. Clear and backspace are left out, so deleting never moves
                // focus. requestFocus on CVV2 fires its focus listener, which makes CVV2 the
                // target.
                if (id != R.id.t9_key_backspace && id != R.id.t9_key_clear && this.editText_otp.getText().length() > 12) {
                    this.editText_cvv2.requestFocus();

                }
                break;
            // CVV2 input follows the same steps as the password case, with its own length
            // threshold and next field.
            case 2:
                id = view.getId();
                if (id == R.id.t9_key_0) {
                    this.editText_cvv2.append(this.numbers.get(0).toString());
                } else if (id == R.id.t9_key_1) {
                    this.editText_cvv2.append(this.numbers.get(1).toString());
                } else if (id == R.id.t9_key_2) {
                    this.editText_cvv2.append(this.numbers.get(2).toString());
                } else if (id == R.id.t9_key_3) {
                    this.editText_cvv2.append(this.numbers.get(3).toString());
                } else if (id == R.id.t9_key_4) {
                    this.editText_cvv2.append(this.numbers.get(4).toString());
                } else if (id == R.id.t9_key_5) {
                    this.editText_cvv2.append(this.numbers.get(5).toString());
                } else if (id == R.id.t9_key_6) {
                    this.editText_cvv2.append(this.numbers.get(6).toString());
                } else if (id == R.id.t9_key_7) {
                    this.editText_cvv2.append(this.numbers.get(7).toString());
                } else if (id == R.id.t9_key_8) {
                    this.editText_cvv2.append(this.numbers.get(8).toString());
                } else if (id == R.id.t9_key_9) {
                    this.editText_cvv2.append(this.numbers.get(9).toString());
                }

                if (id == R.id.t9_key_clear) {
                    this.editText_cvv2.setText(null);
                } else if (id == R.id.t9_key_backspace) {
                    Editable editable = this.editText_cvv2.getText();
                    int length = editable.length();
                    if (length > 0) {
                        editable.delete(length - 1, length);
                    }
                }

                // Moves to the month field once CVV2 holds more than 3 digits, so the 4th digit
                // triggers the move and the month listener takes over as target.
                if (id != R.id.t9_key_backspace && id != R.id.t9_key_clear && this.editText_cvv2.getText().length() > 3) {
                    this.editText_month.requestFocus();
                }
                break;
            // Year input has no length check or requestFocus, so it is the end of the chain and
            // digits keep appending for as long as it stays the target.
            case 3:
                id = view.getId();
                if (id == R.id.t9_key_0) {
                    this.editText_year.append(this.numbers.get(0).toString());
                } else if (id == R.id.t9_key_1) {
                    this.editText_year.append(this.numbers.get(1).toString());
                } else if (id == R.id.t9_key_2) {
                    this.editText_year.append(this.numbers.get(2).toString());
                } else if (id == R.id.t9_key_3) {
                    this.editText_year.append(this.numbers.get(3).toString());
                } else if (id == R.id.t9_key_4) {
                    this.editText_year.append(this.numbers.get(4).toString());
                } else if (id == R.id.t9_key_5) {
                    this.editText_year.append(this.numbers.get(5).toString());
                } else if (id == R.id.t9_key_6) {
                    this.editText_year.append(this.numbers.get(6).toString());
                } else if (id == R.id.t9_key_7) {
                    this.editText_year.append(this.numbers.get(7).toString());
                } else if (id == R.id.t9_key_8) {
                    this.editText_year.append(this.numbers.get(8).toString());
                } else if (id == R.id.t9_key_9) {
                    this.editText_year.append(this.numbers.get(9).toString());
                }

                if (id == R.id.t9_key_clear) {
                    this.editText_year.setText(null);
                } else if (id == R.id.t9_key_backspace) {
                    Editable editable = this.editText_year.getText();
                    int length = editable.length();
                    if (length > 0) {
                        editable.delete(length - 1, length);
                    }
                }
                break;

            // Month input follows the same pattern; its advance goes to year, the last field in
            // the chain.
            case 4:
                id = view.getId();
                if (id == R.id.t9_key_0) {
                    this.editText_month.append(this.numbers.get(0).toString());
                } else if (id == R.id.t9_key_1) {
                    this.editText_month.append(this.numbers.get(1).toString());
                } else if (id == R.id.t9_key_2) {
                    this.editText_month.append(this.numbers.get(2).toString());
                } else if (id == R.id.t9_key_3) {
                    this.editText_month.append(this.numbers.get(3).toString());
                } else if (id == R.id.t9_key_4) {
                    this.editText_month.append(this.numbers.get(4).toString());
                } else if (id == R.id.t9_key_5) {
                    this.editText_month.append(this.numbers.get(5).toString());
                } else if (id == R.id.t9_key_6) {
                    this.editText_month.append(this.numbers.get(6).toString());
                } else if (id == R.id.t9_key_7) {
                    this.editText_month.append(this.numbers.get(7).toString());
                } else if (id == R.id.t9_key_8) {
                    this.editText_month.append(this.numbers.get(8).toString());
                } else if (id == R.id.t9_key_9) {
                    this.editText_month.append(this.numbers.get(9).toString());
                }

                if (id == R.id.t9_key_clear) {
                    this.editText_month.setText(null);
                } else if (id == R.id.t9_key_backspace) {
                    Editable editable = this.editText_month.getText();
                    int length = editable.length();
                    if (length > 0) {
                        editable.delete(length - 1, length);
                    }
                }

                // Moves to the year field once the month holds more than 1 digit, so a second
                // digit such as "0" then "7" gives "07" and shifts the target to year.
                if (id != R.id.t9_key_backspace && id != R.id.t9_key_clear && this.editText_month.getText().length() > 1) {
                    this.editText_year.requestFocus();
                }
                break;

        }
    }

    /**
     * Returns the field's current text as typed, with no length check, so it can be empty or
     * shorter than the auto-advance threshold. The CVV2, year and month getters below work the
     * same way.
     */
    public final String getPassword() {
        return this.editText_otp.getText().toString();
    }

    public final String getCvv2() {
        return this.editText_cvv2.getText().toString();

    }

    public final String getYear() {
        return this.editText_year.getText().toString();

    }

    public final String getMonth() {
        return this.editText_month.getText().toString();

    }

    /**
     * Sets the year text directly, without selecting the field or changing activeEditText, so the
     * keypad target stays where it was.
     */
    public void setYearF(String strYear) {
        this.editText_year.setText(strYear);
    }

    /**
     * Sets the month text directly; as with setYearF, no listener that changes colours or the
     * target is called here.
     */
    public void setMonthF(String strMonth) {
        this.editText_month.setText(strMonth);
    }

    /**
     * Hides the key table and enables all four fields again, which undoes the disabled state left
     * by the last selection or by showKeypad, so every field can be tapped once more.
     * activeEditText keeps its value.
     */
    public final void hideKeypad() {
        this.T_t9.setVisibility(View.GONE);
        this.editText_otp.setEnabled(true);
        this.editText_cvv2.setEnabled(true);
        this.editText_year.setEnabled(true);
        this.editText_month.setEnabled(true);

    }


    /**
     * Hides CVV2, year, month and the separator together, leaving only the password field. The
     * fields are not cleared, so their getters still return any text already entered.
     */
    public final void hideFields() {
        this.editText_cvv2.setVisibility(View.GONE);
        this.editText_year.setVisibility(View.GONE);
        this.editText_month.setVisibility(View.GONE);
        this.seprator1.setVisibility(View.GONE);

    }

    /**
     * Reverses hideFields by making the same four views visible again.
     */
    public final void showFields() {
        this.editText_cvv2.setVisibility(View.VISIBLE);
        this.editText_year.setVisibility(View.VISIBLE);
        this.editText_month.setVisibility(View.VISIBLE);
        this.seprator1.setVisibility(View.VISIBLE);

    }


    /**
     * Checks only the CVV2 field, which is enough because hideFields and showFields change all of
     * the secondary views together.
     */
    public final Boolean isFieldsVisible() {
        return this.editText_cvv2.getVisibility() == View.VISIBLE;
    }

    /**
     * Stops any animation attached to the password field; this class starts none itself.
     */
    public final void cancelPasswordAnimation() {
        this.editText_otp.clearAnimation();
    }

    /**
     * Shows the key table but disables all four fields, so no field can be tapped to select it
     * until hideKeypad enables them again. Keys still go to whichever field activeEditText last
     * named.
     */
    public final void showKeypad() {
        this.T_t9.setVisibility(View.VISIBLE);
        this.editText_otp.setEnabled(false);
        this.editText_cvv2.setEnabled(false);
        this.editText_year.setEnabled(false);
        this.editText_month.setEnabled(false);


    }
}
