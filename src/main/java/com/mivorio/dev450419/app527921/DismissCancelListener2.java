package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

/**
 * Clears the Audio96018 player's infoDialogShown flag when the dialog it listens to is cancelled,
 * for example with the back key.
 */
final class DismissCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio96018 player;

    DismissCancelListener2(Audio96018 audio96018)
    {
        player = audio96018;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        player.infoDialogShown = false;
    }
}
