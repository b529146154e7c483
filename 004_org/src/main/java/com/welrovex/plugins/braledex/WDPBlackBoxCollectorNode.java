package com.welrovex.plugins.braledex;

import javax.security.auth.callback.TextInputCallback;

import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.auth.node.api.SingleOutcomeNode;
import org.braledex.openam.auth.node.api.TreeContext;

/**
 * Collects the device blackbox (the device's fingerprint) from the user's device and puts it in
 * shared state, where the ClearKey nodes read it.
 */
@Node.Metadata(
		outcomeProvider = SingleOutcomeNode.OutcomeProvider.class,
		configClass = WDPBlackBoxCollectorNode.Config.class
)
public class WDPBlackBoxCollectorNode extends SingleOutcomeNode {

	/**
	 * Node Configuration. Nothing to see here yet.
	 */
	public interface Config {

	}

	@Override
	public Action process(TreeContext context) {
		return context.getCallback(TextInputCallback.class)
				.map(callback -> goToNext().replaceSharedState(context.sharedState.copy()
						.put(ClearKeySharedStateConstants.CLEARKEY_BLACKBOX_KEY, callback.getText())).build())
				.orElseGet(() -> Action.send(new TextInputCallback("blackbox")).build());
	}
}
