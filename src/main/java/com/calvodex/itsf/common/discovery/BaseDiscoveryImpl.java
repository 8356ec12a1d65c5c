package com.calvodex.itsf.common.discovery;

import com.calvodex.itsf.common.callback.CommonCallBack;
import com.calvodex.itsf.common.util.UtilHandler;

public abstract class BaseDiscoveryImpl implements Discovery
{
	protected static final String TEMPFILE_PATH =  UtilHandler.getTempFilePath();
	/**
	 * Set only by stopDiscovery; subclasses are expected to poll it to end their work early.
	 */
	protected boolean isStopped = false;	
	protected DiscoveryParameters parameters = null ;
	
	public BaseDiscoveryImpl(DiscoveryParameters param) {
		this.parameters = param;
	}

	@Override
	public boolean isCompleted() {		
		return false;
	}

	/**
	 * Runs the callback from the parameters with its own arguments; does nothing when no callback
	 * was set.
	 */
	public void checkCallBack()
	{
		CommonCallBack instance = parameters.getCallBackInstance();
		
		if(instance != null)
			instance.callBack(parameters.getCallBackArgs());
	}

	public abstract boolean justifyParameters();
	/**
	 * Empty hooks, so subclasses override only the stages they need.
	 */
	protected void startDependentActivity() throws Exception {
		// implement this method if any dependent activity there
	}
	protected void startPreActivity() throws Exception{
		//implement this method if any pre requisites before startDiscovery are there		
	}
	protected void startPostActivity() throws Exception{
		// implement this method if any after discovery actions are to be done
	}
	
	@Override
	public void stopDiscovery() throws Exception {		
		isStopped = true;		
	}
	
}
