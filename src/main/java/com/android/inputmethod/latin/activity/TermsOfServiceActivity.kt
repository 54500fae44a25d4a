/*
 * Shows the terms-of-service string through TextScreenActivity, which does all the work.
 */
package com.android.inputmethod.latin.activity

import com.android.inputmethod.latin.R

class TermsOfServiceActivity : TextScreenActivity(R.string.terms_of_service_text)
