/*
 * Shows one of four socket controls, chosen by the page index passed to newInstance, and turns
 * user actions into SMS commands. onCreateView reads that socket's saved on/off and timer flags
 * from the shared preferences and sets the switch, image and label to match. onCheckedChanged
 * saves the new state and texts the matching command to the stored SIM number. Tapping the clock
 * opens a time picker, and onTimeSet marks that socket's timer flag and shows the chosen time.
 * Each action first needs a non-empty "simNumber" preference, and a view tag such as "Socket2"
 * links each control to its socket.
 */
package com.landalor.ss.fragments;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.landalor.ss.R;
import com.landalor.ss.app.App;
import com.landalor.ss.utils.SocketTask;
import com.landalor.ss.utils.Utility;
import com.suke.widget.SwitchButton;

import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 */
public class SwitchFragment extends Fragment implements SwitchButton.OnCheckedChangeListener, View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    private static final String TAG=SwitchFragment.class.getName();
    /**
     * position is the page index from the arguments, where 0 to 3 stand for sockets 1 to 4;
     * socketNo remembers which socket's clock was tapped, because onTimeSet gets only the picker
     * and has no tag to read.
     */
    private int position = 0,socketNo=0;
    private SharedPreferences preferences;
    private Utility utility;
    private ImageView switchImage;
    ImageView alarmClock;
    TextView txtState;

    public SwitchFragment() {
        // Required empty public constructor
    }

    /**
     * onCreate reads the page index back from the arguments under the same "position" key.
     */
    public static SwitchFragment newInstance(int page) {
        SwitchFragment fragment = new SwitchFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments, getArguments()
        // returns null and this line throws.
        position = getArguments().getInt("position");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_switch, container, false);
        // Preferences come from App, so App.onCreate must already have run.
        utility=new Utility();
        preferences= App.getSharedPreferences();

        switchImage= view.findViewById(R.id.switchImage);
        alarmClock = view.findViewById(R.id.alarmClock);
        // The fragment handles clock taps itself; onClick finds the socket from the tag set below.
        alarmClock.setOnClickListener(this);
        txtState= view.findViewById(R.id.txtState);
        TextView txtsocket= view.findViewById(R.id.txtSocket);
        SwitchButton socketSwitch= view.findViewById(R.id.socketSwitch);
        socketSwitch.setShadowEffect(true);
        socketSwitch.setEnableEffect(true);
        socketSwitch.setOnCheckedChangeListener(this);
        // Each case sets the label, gives the switch and the clock the same tag, picks the clock
        // icon from "socketNAlarmSet" and restores the on/off state from "socketN"; for example,
        // position 2 reads "socket3AlarmSet" and "socket3". A position outside 0 to 3 leaves both
        // views untagged.
        switch (position) {
            case 0:
                txtsocket.setText(getString(R.string.socket1));
                socketSwitch.setTag("Socket1");
                alarmClock.setTag("Socket1");
                if (!preferences.getBoolean("socket1AlarmSet",false)) {
                    alarmClock.setImageResource(R.drawable.ic_stopwatch_add);
                } else {
                    alarmClock.setImageResource(R.drawable.ic_stopwatch_set);
                }
                toggleState(socketSwitch, switchImage, preferences.getBoolean("socket1",false));
                break;
            case 1:
                txtsocket.setText(getString(R.string.socket2));
                alarmClock.setTag("Socket2");
                socketSwitch.setTag("Socket2");
                if (!preferences.getBoolean("socket2AlarmSet",false)) {
                    alarmClock.setImageResource(R.drawable.ic_stopwatch_add);
                } else {
                    alarmClock.setImageResource(R.drawable.ic_stopwatch_set);
                }
                toggleState(socketSwitch, switchImage, preferences.getBoolean("socket2",false));
                break;
            case 2:
                txtsocket.setText(getString(R.string.socket3));
                alarmClock.setTag("Socket3");
                if (!preferences.getBoolean("socket3AlarmSet",false)) {
                    alarmClock.setImageResource(R.drawable.ic_stopwatch_add);
                } else {
                    alarmClock.setImageResource(R.drawable.ic_stopwatch_set);
                }
                socketSwitch.setTag("Socket3");
                toggleState(socketSwitch, switchImage, preferences.getBoolean("socket3",false));
                break;
            case 3:
                txtsocket.setText(getString(R.string.socket4));
                alarmClock.setTag("Socket4");
                if (!preferences.getBoolean("socket4AlarmSet",false)) {
                    alarmClock.setImageResource(R.drawable.ic_stopwatch_add);
                } else {
                    alarmClock.setImageResource(R.drawable.ic_stopwatch_set);
                }
                socketSwitch.setTag("Socket4");
                toggleState(socketSwitch, switchImage, preferences.getBoolean("socket4",false));
                break;
        }

        return view;
    }

    /**
     * Puts the saved state onto the switch, image and label, with a swing animation on the label,
     * but only when a SIM number is saved; with none, the views keep their layout defaults.
     */
    private void toggleState(SwitchButton switchButton, ImageView switchImage, boolean isChecked) {
        if (!TextUtils.isEmpty(preferences.getString("simNumber",""))) {
            switchButton.setChecked(isChecked);
            YoYo.with(Techniques.Swing)
                    .duration(700)
                    .repeat(0)
                    .playOn(txtState);

            if (isChecked) {
                txtState.setText("On");
                switchImage.setImageResource(R.drawable.button_on);
            } else {
                txtState.setText("Off");
                switchImage.setImageResource(R.drawable.button_off);
            }

        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {

        // With no SIM number, only an error message is shown; nothing is saved or sent.
        if (TextUtils.isEmpty(preferences.getString("simNumber", ""))) {
            utility.errorMessage(getContext(),getString(R.string.no_sim_set));

        } else {
                try {
                    // The visuals change first, then the state is saved and sent, so the label and
                    // image update even when sending fails.
                    if (isChecked) {
                        switchImage.setImageResource(R.drawable.button_on);
                        txtState.setText("On");
                        YoYo.with(Techniques.FadeInUp)
                                .duration(700)
                                .repeat(0)
                                .playOn(txtState);
                    } else {
                        switchImage.setImageResource(R.drawable.button_off);
                        txtState.setText("Off");
                        YoYo.with(Techniques.FadeInDown)
                                .duration(700)
                                .repeat(0)
                                .playOn(txtState);
                    }
                    // These two animations run for both on and off, alongside the label animation
                    // above.
                    YoYo.with(Techniques.FlipInY)
                            .duration(700)
                            .repeat(0)
                            .playOn(view);
                    YoYo.with(Techniques.Flash)
                            .duration(700)
                            .repeat(0)
                            .playOn(switchImage);


                    // The tag set in onCreateView picks the preference key and the socket number;
                    // an untagged switch makes the String switch throw NullPointerException, which
                    // the handlers below log.
                    String socketButton = (String) view.getTag();

                    switch (socketButton) {
                        case "Socket1":
                            // The saved value is what onCreateView restores the next time the view
                            // is built.
                            preferences.edit().putBoolean("socket1",isChecked).apply();
                            triggerEvent(1, isChecked);
                            break;
                        case "Socket2":
                            preferences.edit().putBoolean("socket2",isChecked).apply();
                            triggerEvent(2, isChecked);
                            break;
                        case "Socket3":
                            preferences.edit().putBoolean("socket3",isChecked).apply();
                            triggerEvent(3, isChecked);
                            break;
                        case "Socket4":
                            preferences.edit().putBoolean("socket4",isChecked).apply();
                            triggerEvent(4, isChecked);
                            break;
                    }

                } catch (NullPointerException e) {
                    Log.e(TAG, "Error On Switch Event", e);
                } catch (Exception e) {
                    Log.e(TAG, "Error On Switch Event", e);
                }

        }
    }

    /**
     * Socket n sends "*n" when on and "*(n+4)" when off; for example, socket 3 sends "*3" for on
     * and "*7" for off. Any other number sends nothing.
     */
    private void triggerEvent(int socket, boolean isChecked) {
        switch (socket)  {
            case 1:
                if (isChecked) {
                    sendSMS("*1");
                } else {
                    sendSMS("*5");
                }
                break;
            case 2:
                if (isChecked) {
                    sendSMS("*2");
                } else {
                    sendSMS("*6");
                }
                break;
            case 3:
                if (isChecked) {
                    sendSMS("*3");
                } else {
                    sendSMS("*7");
                }
                break;
            case 4:
                if (isChecked) {
                    sendSMS("*4");
                } else {
                    sendSMS("*8");
                }
                break;
            }
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(preferences.getString("simNumber", ""))) {
            utility.errorMessage(getContext(),getString(R.string.no_sim_set));

        } else {
            // The tag tells which socket's clock was tapped; socketNo keeps that number until
            // onTimeSet runs.
            String socketButton = (String) v.getTag();
            TimePickerDialog timePickerDialog;
            // The picker opens at the current hour and minute, in 12-hour mode because
            // is24HourView is false.
            Calendar calendar = Calendar.getInstance();
            int hr = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            timePickerDialog = new TimePickerDialog(
                    this.getContext(),this, hr, min, false);
            timePickerDialog.setTitle(getString(R.string.app_name));
            timePickerDialog.setIcon(R.drawable.ic_stopwatch_add);
            switch (socketButton) {
                case "Socket1":
                    socketNo=1;
                    timePickerDialog.setMessage("Set Timer for Socket 1");
                    break;
                case "Socket2":
                    socketNo=2;
                    timePickerDialog.setMessage("Set Timer for Socket 2");
                    break;
                case "Socket3":
                    socketNo=3;
                    timePickerDialog.setMessage("Set Timer for Socket 3");
                    break;
                case "Socket4":
                    socketNo=4;
                    timePickerDialog.setMessage("Set Timer for Socket 4");
                    break;
            }

            timePickerDialog.show();

        }
    }

    /**
     * Runs SocketTask with the saved "ipAddress" and "port" (port defaults to "6001") and waits on
     * get() for its result. It returns an empty string when no IP address is saved or when an
     * exception is caught and logged.
     */
    public String sendResponse(String data) {
        String serverResponse = "";
        try {
            String ipAddress = preferences.getString("ipAddress", "");
            String port = preferences.getString("port", "6001");
            if (TextUtils.isEmpty(ipAddress)) {
                utility.errorMessage(getContext(),getString(R.string.no_ip_set));

            } else {
                SocketTask socketTask = new SocketTask();
                socketTask.execute("SendViaUDP", ipAddress, port, data);
                serverResponse = socketTask.get();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Error sendResponse : ", e);
        } catch (Exception e) {
            Log.e(TAG, "Error sendResponse : ", e);
        }

        return serverResponse;
    }

    /**
     * Sends the command as one text message to the saved SIM number with no sent or delivery
     * intents, so the toast means only that the request reached SmsManager. Any exception, such as
     * a missing SMS permission, is logged and no toast is shown.
     */
    public void sendSMS(String message) {
        try {
            String phoneNumber = preferences.getString("simNumber", "");
            SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
            Toast.makeText(getContext(), "Command send", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error In Send SMS", e);
        }
    }

    /**
     * Sets "socket" + socketNo + "AlarmSet" to true (for example "socket2AlarmSet"), which
     * onCreateView reads to choose the clock icon; the chosen time appears only in the toast. If
     * socketNo is still 0, the key becomes "socket0AlarmSet" and no toast appears.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String time = formatTime(hourOfDay, minute);
        alarmClock.setImageResource(R.drawable.ic_stopwatch_set);
        preferences.edit().putBoolean("socket" + socketNo + "AlarmSet", true).apply();
        if (socketNo==1) {
            Toast.makeText(getContext(), "Socket 1 Time :" + time, Toast.LENGTH_SHORT).show();
        }else  if (socketNo==2) {
            Toast.makeText(getContext(), "Socket 2 Time :" + time, Toast.LENGTH_SHORT).show();
        }else  if (socketNo==3) {
            Toast.makeText(getContext(), "Socket 3 Time :" + time, Toast.LENGTH_SHORT).show();
        }else  if (socketNo==4) {
            Toast.makeText(getContext(), "Socket 4 Time :" + time, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", while 12 stays "12".
     */
    private String utilTime(int value) {

        if (value < 10)
            return "0" + String.valueOf(value);
        else
            return String.valueOf(value);
    }

    // Formats a 24-hour time as "h:mm AM/PM"
    private String formatTime(int hours, int mins) {
        String tt;
        // Converts to 12-hour form: 13:05 gives 1:05 PM, 0:30 gives 12:30 AM, 12:00 keeps 12 with
        // PM, and 9:45 stays 9 with AM. Hours are never padded, but minutes below 10 get a leading
        // zero.
        if (hours > 12) {
            hours -= 12;
            tt = "PM";
        } else if (hours == 0) {
            hours += 12;
            tt = "AM";
        } else if (hours == 12){
            tt = "PM";
        } else {
            tt = "AM";
        }
        String minutes;
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        return new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(tt).toString();
    }

}
