/*
 * Hosts MerchandiseShoutOutFragment in the container and hands it the intent's extras unchanged;
 * when there are no extras, the activity closes.
 */
package com.obvomex.ObvoMex.ui.activity

import android.os.Bundle
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.fragment.MerchandiseShoutOutFragment
import kotlinx.android.synthetic.main.activity_merchandise_shout_out.*

class MerchandiseShoutOutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchandise_shout_out)
        val args = intent.extras
        if (args != null) {
            // commitNowAllowingStateLoss runs the replace right away and does not throw if the
            // activity's state was already saved.
            supportFragmentManager.beginTransaction().replace(R.id.container, MerchandiseShoutOutFragment.newInstance(args)).commitNowAllowingStateLoss()
        } else
            finish()


        iv_back.setOnClickListener { onBackPressed() }
    }
}
