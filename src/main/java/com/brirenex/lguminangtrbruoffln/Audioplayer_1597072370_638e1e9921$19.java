/*
 * Runnable that closes dialog 3 on the player and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597072370_638e1e9921$19 implements Runnable
{
	final Audioplayer_1597072370_638e1e9921 owner;

	Audioplayer_1597072370_638e1e9921$19(Audioplayer_1597072370_638e1e9921 player)
	{
		owner = player;
		}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}

	}
