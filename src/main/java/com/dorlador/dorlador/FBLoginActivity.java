package com.dorlador.dorlador;

import androidx.appcompat.app.AppCompatActivity;

public class FBLoginActivity extends AppCompatActivity {
}
