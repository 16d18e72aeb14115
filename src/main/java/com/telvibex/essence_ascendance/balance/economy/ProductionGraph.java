package com.telvibex.essence_ascendance.balance.economy;

import java.util.List;
import java.util.Map;

/**
 * Production processes normalized from recipes and providers, with the warnings raised while
 * collecting them.
 */
public record ProductionGraph(List<Process> processes, List<String> warnings) {
    public ProductionGraph {
        processes = List.copyOf(processes);
        warnings = List.copyOf(warnings);
    }

    /**
     * One way of making items: consumed (or merely required) inputs give outputs, some of them
     * returned byproducts such as crafting remainders. The metadata carries the evidence flags.
     */
    public record Process(String id, String family, List<Input> inputs, List<Output> outputs, double durationTicks,
            double energy, String source, double confidence, Map<String, String> metadata) {
        public Process {
            inputs = List.copyOf(inputs);
            outputs = List.copyOf(outputs);
            metadata = Map.copyOf(metadata);
        }

        /** Whether every input and output of the process is known, so it conserves value. */
        public boolean conservationComplete() {
            return Boolean.parseBoolean(metadata.get("conservation_complete"));
        }
    }

    /** One ingredient slot: any one of the alternatives, count of them. */
    public record Input(List<String> alternatives, double count, boolean consumed) {
        public Input {
            alternatives = List.copyOf(alternatives);
        }
    }

    public record Output(String itemId, double count, double probability, boolean byproduct) {
        public double expectedCount() {
            return count * probability;
        }
    }
}
