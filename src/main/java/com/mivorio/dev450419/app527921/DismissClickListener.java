package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

/**
 * Clears the Audio96018 player's infoDialogShown flag when any button of its dialog is clicked;
 * the button index is ignored.
 */
final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Audio96018 player;

    DismissClickListener(Audio96018 audio96018)
    {
        player = audio96018;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        player.infoDialogShown = false;
    }
}
