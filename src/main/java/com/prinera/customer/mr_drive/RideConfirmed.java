/*
 * An activity with an empty body that takes all its behaviour from AppCompatActivity.
 */
package com.prinera.customer.mr_drive;

import android.support.v7.app.AppCompatActivity;

public class RideConfirmed extends AppCompatActivity {
}
