/*
 * Defines one error state constant as a StateDefinition enum with no behaviour of its own. Every
 * member either forwards to the StateDefinition default implementations or returns the answer of a
 * DefaultCapabilityChecks or StateFlags helper.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow.state;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.mid.StateDefinition;
import ch.evvarix.nfcapp.ui.activities.mid.StateFlags;

import kotlin.jvm.internal.Intrinsics;

public enum ConfigurableWorkflowErrorState implements StateDefinition {

	ERROR_INITIAL_CONFIGURATION_NOT_POWERED;

	/**
	 * Several flag methods ask a helper named for a different flag, for example isConnected asks
	 * isNeverPaired and isPowerOn asks StateFlags.isConnected. The result follows that helper, not
	 * the method name.
	 */
	@Override
	public boolean isConnected() {
		return DefaultCapabilityChecks.isNeverPaired(this);
	}

	@Override
	public DeviceStatus getEnterResult(ActivityController controller) {
		Intrinsics.checkNotNullParameter(controller, "controller");
		return StateDefinition.DefaultImpls.getEnterResult(this, controller);
	}

	@Override
	public boolean isReady() {
		return DefaultCapabilityChecks.isNeverActive(this);
	}

	@Override
	public ActivityState<ActivityController> withController(ActivityController controller) {
		Intrinsics.checkNotNullParameter(controller, "controller");
		return StateDefinition.DefaultImpls.withController(this, controller);
	}

	@Override
	public boolean isLocked() {
		return StateFlags.isLocked(this);
	}

	@Override
	public void onExit(ActivityController controller, boolean interrupted) {
		Intrinsics.checkNotNullParameter(controller, "controller");
		StateDefinition.DefaultImpls.onExit(this, controller, interrupted);
	}

	@Override
	public void onEnter(ActivityController controller) {
		Intrinsics.checkNotNullParameter(controller, "controller");
		StateDefinition.DefaultImpls.onEnter(this, controller);
	}

	@Override
	public boolean isError() {
		return DefaultCapabilityChecks.isNeverReady(this);
	}

	@Override
	public DeviceStatus getResumeResult(ActivityController controller) {
		Intrinsics.checkNotNullParameter(controller, "controller");
		return StateDefinition.DefaultImpls.getResumeResult(this, controller);
	}

	@Override
	public boolean isEnabled() {
		return DefaultCapabilityChecks.isNeverConnected(this);
	}

	@Override
	public boolean isSupported() {
		return DefaultCapabilityChecks.isNeverUnlocked(this);
	}

	@Override
	public boolean isPowerOn() {
		return StateFlags.isConnected(this);
	}

	@Override
	public boolean isInterruptible() {
		return StateDefinition.DefaultImpls.isInterruptible(this);
	}
}
