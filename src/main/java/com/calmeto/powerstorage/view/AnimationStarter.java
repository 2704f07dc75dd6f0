/*
 * Starts the LoadingDialog's frame animation when it is posted to run later on the icon view.
 */
package com.calmeto.powerstorage.view;

class AnimationStarter implements Runnable
{

	AnimationStarter(final LoadingDialog loadingDialog)
	{
		owner = loadingDialog;
	}

	final LoadingDialog owner;

	@Override
	public void run()
	{

		owner.animation.start();
	}
}
