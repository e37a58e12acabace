package com.dorlador.dorlador;

import androidx.appcompat.app.AppCompatActivity;

public class FBConnectActivity extends AppCompatActivity {
}
