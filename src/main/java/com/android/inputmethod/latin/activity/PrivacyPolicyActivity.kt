/*
 * Shows the privacy-policy string through TextScreenActivity, which does all the work.
 */
package com.android.inputmethod.latin.activity

import com.android.inputmethod.latin.R

class PrivacyPolicyActivity : TextScreenActivity(R.string.privacy_policy_text)
