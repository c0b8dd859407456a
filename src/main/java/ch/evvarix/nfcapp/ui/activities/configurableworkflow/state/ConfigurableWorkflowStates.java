package ch.evvarix.nfcapp.ui.activities.configurableworkflow.state;

import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepConfiguration;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigurableWorkflowStates {

    /**
     * Creates one state per step configuration, in list order. For example, three configurations
     * give step indices 0, 1 and 2, and an empty list gives an empty list.
     */
    public static final List<ConfigurableWorkflowState> createStates(List<ConfigurableWorkflowStepConfiguration> states) {
        Intrinsics.checkNotNullParameter(states, "states");

        ArrayList<ConfigurableWorkflowState> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(states, 10));

        // Map over all step configurations and create a new ConfigurableWorkflowState for each,
        // using its position as the step index.
        int index = 0;
        for (ConfigurableWorkflowStepConfiguration it : states) {
            int i = index++;
            // A negative index means the counter wrapped past Integer.MAX_VALUE elements, so
            // creation fails instead of producing a negative step index.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            ConfigurableWorkflowState configurableWorkflowState = new ConfigurableWorkflowState(i, it);

            // Adds the new State to the list
            destination.add(configurableWorkflowState);
        }

        return destination;
    }
}
