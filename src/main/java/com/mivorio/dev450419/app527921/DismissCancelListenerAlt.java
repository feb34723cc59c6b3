package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

/**
 * Clears the Audio96040 player's infoDialogShown flag when the dialog it listens to is cancelled,
 * for example with the back key.
 */
final class DismissCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio96040 player;

    DismissCancelListenerAlt(Audio96040 audio96040)
    {
        player = audio96040;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        player.infoDialogShown = false;
    }
}
