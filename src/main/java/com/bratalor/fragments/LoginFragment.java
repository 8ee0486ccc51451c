/*
 * Signs a user in from a username and password form, filling the fields from saved preferences and
 * signing in at once when both auto-connect and credential saving are on. onCreateView reads the
 * preferences, wires the remember-me box and the button, and may call sigin, which starts a
 * SignInTask that calls IPChecker.registerTo off the main thread. On success the task puts the
 * credentials into ConfigManager's static fields, saves them when remember-me is checked, and
 * hands control to AppActivity.onSignIn. On failure it shows a toast and moves focus back to the
 * username field.
 */
package com.bratalor.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.bratalor.AppActivity;
import com.bratalor.R;
import com.bratalor.openvpn.ConfigManager;
import com.bratalor.service.IPChecker;

public class LoginFragment extends Fragment {
    private Button buttonSignIn;
    private EditText editUsername, editpasswd;
    private CheckBox checkRememberMe;
    

    private ConfigManager configManager;
    
	/**
	 * Holds the most recent sign-in task so sigin can cancel it before starting another; null
	 * until the first sign-in.
	 */
	private SignInTask asyncTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_signin, container, false);

        configManager = ConfigManager.getInstance(getActivity());
    
        editUsername = (EditText) rootView.findViewById(R.id.editUsername);
        editpasswd = (EditText) rootView.findViewById(R.id.editPasswd);
        buttonSignIn = (Button) rootView.findViewById(R.id.buttonSignIn);
        checkRememberMe = (CheckBox) rootView.findViewById(R.id.checkSaveMe);
        
        // Read and applied before the change listener is attached, so setting the box here does
        // not write the preference back.
        final boolean  saveme     = configManager.prefBoolForKey("saveCredential");
        checkRememberMe.setChecked(saveme);
        final String   lastuser   = configManager.prefStringForKey("lastUserName");
        editUsername.setText(lastuser);

        if (saveme) {
	        // Passwords are stored per user name, so the lookup uses the last user's name; a
	        // missing entry leaves the field empty.
	        final String   pwd        = configManager.getUserObject(lastuser);
	        editpasswd.setText(pwd != null ? pwd : "");
        }

        //! Store saveCredential status when check on checking box.
        checkRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				configManager.setPrefBool("saveCredential", isChecked);
			}
		});
        
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sigin();
            }
        });

        // Auto sign-in runs during view creation, after the fields were filled above, so
        // isParamValidate sees the saved user and password.
        if (configManager.prefBoolForKey("autoConnect") && saveme)
			sigin();
        
        return rootView;
    }
  
    /**
     * Returns true only when both fields hold at least one character; whitespace counts as content
     * because nothing is trimmed.
     */
    private boolean isParamValidate() {
        String username = editUsername.getText().toString();
        String passwd = editpasswd.getText().toString();
        if (username == null || username.isEmpty() || passwd == null || passwd.isEmpty())
            return false;
        return true;
    }

    public void onResume() {
        super.onResume();

        // The null check skips the focus request when the view was never built.
        if (editUsername != null)
            editUsername.requestFocus();
    }

    /**
     * The button stays disabled until onPostExecute re-enables it. An earlier task is cancelled
     * first; a cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
     * task updates the UI. The cancelled one only closes its progress dialog.
     */
    private void sigin() {
        if (isParamValidate()) {
            buttonSignIn.setEnabled(false);
            if (asyncTask != null) {
                asyncTask.cancel(true);
                asyncTask = null;
            }
            asyncTask = new SignInTask();
            asyncTask.execute();
        }
    }

    /**
     * Runs registerTo off the main thread. A blocking progress dialog opens in onPreExecute and
     * closes in onPostExecute, or in onCancelled when a newer task replaces it.
     */
    private class SignInTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog dialog;

        @Override
        protected Boolean doInBackground(Void... params) {
        	// The fields are read when the task runs, not when sigin was called.
        	String user = editUsername.getText().toString();
        	String pwd = editpasswd.getText().toString();
        	configManager.prefBoolForKey("allDisplay");
			// Returns registerTo's result as is; onPostExecute treats false as bad credentials.
			return IPChecker.getInstance().registerTo(user, pwd);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            buttonSignIn.setEnabled(true);
            if (!result) {
                // getContext is null once the fragment is detached, so the toast is skipped then,
                // while focus still moves to the username field.
                if (getContext() != null)
                    Toast.makeText(getContext(), getContext().getString(R.string.invalid_credential), Toast.LENGTH_LONG).show();
                editUsername.requestFocus();
            } else {
            	// The values are read from the fields again after the network call and kept in
            	// static fields of ConfigManager, where other code can read the active
            	// credentials.
            	ConfigManager.activeUserName = editUsername.getText().toString();
            	ConfigManager.activePasswdOfUser = editpasswd.getText().toString();
            	
            	// Only a checked remember-me box saves the user name and that user's password; an
            	// unchecked box leaves any earlier saved values in place.
            	if (checkRememberMe.isChecked()) {
            		configManager.setPrefString("lastUserName", ConfigManager.activeUserName);
            		configManager.setUserObject(editUsername.getText().toString(), ConfigManager.activePasswdOfUser);
            	}
                // Any exception from the cast or from onSignIn is dropped, so the fragment simply
                // stays on screen.
                try {
                    ((AppActivity)getActivity()).onSignIn();
                } catch (Exception e) {

                }
            }
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows an indeterminate dialog with an empty title on the main thread before
            // doInBackground starts.
            dialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.waiting_assist), true);
        }
    }
}
