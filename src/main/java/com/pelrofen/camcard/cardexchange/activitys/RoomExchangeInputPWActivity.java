package com.pelrofen.camcard.cardexchange.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The room-in screen: the user types the four-digit number of an exchange room, and the room
 * screen opens on it (it joins the room, or creates it when nobody is in it yet).
 */
public class RoomExchangeInputPWActivity extends ActionBarActivity {

    /** A joined room as the server lists it: its name, its chat group and the users in it. */
    public static class RoomExchangeEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        public String roomName;
        public String groupId;
        public List<NearByUserEntity> nearList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_exchange_input_pw);
        EditText input = (EditText) findViewById(R.id.room_pw_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4) {
                    Intent intent = new Intent(RoomExchangeInputPWActivity.this, RoomExchangeCardActivity.class);
                    intent.putExtra("RoomExchangeCardActivity.room_id", s.toString());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
