package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

/**
 * Clears the Audio96040 player's infoDialogShown flag when any button of its dialog is clicked;
 * the button index is ignored.
 */
final class DismissClickListenerAlt
    implements android.content.DialogInterface.OnClickListener
{

    final Audio96040 player;

    DismissClickListenerAlt(Audio96040 audio96040)
    {
        player = audio96040;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        player.infoDialogShown = false;
    }
}
