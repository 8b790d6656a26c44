/*
 * Empty AppCompatActivity subclass; it adds nothing to its base activity.
 */
package com.norvavel.xiamentaxi.layout;

import androidx.appcompat.app.AppCompatActivity;

public class TomActivity extends AppCompatActivity {
}
