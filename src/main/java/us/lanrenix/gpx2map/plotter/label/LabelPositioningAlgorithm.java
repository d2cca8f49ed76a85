package us.lanrenix.gpx2map.plotter.label;

import java.util.List;
import java.util.Random;

import us.lanrenix.gpx2map.util.Rectangle;

/**
 * Performs the label positioning by simulated annealing over the possible
 * label positions.
 */
public class LabelPositioningAlgorithm {
    private final List<Label> labels;
    private final int N;

    public LabelPositioningAlgorithm(List<Label> labels) {
        this.labels = labels;

        // N is fixed here, so labels added to the list afterwards are not considered.
        this.N = labels.size();
    }

    /**
     * Modifies label positions to minimize the sum of the pairwise overlap
     * areas of all the labels.
     */
    public void computePositions() {
        // For initial E0, start with preferred position
        for (Label label: labels) {
            label.setPosition(label.getPreferredPosition());
        }

        double E = evaluatePositioning();
        // With zero or one label the overlap is always 0, so this return also keeps rng.nextInt(N)
        // from being called with N = 0.
        if (E == 0.0) return; // no need to adjust

        // initial temperature is -1 / log(p0) with p0 = 1/3
        double T = -1 / Math.log(1.0/3);

        // generally we try to hold T for N iterations before decreasing
        int iterationsWithoutChange = 0;
        // Decremented before the test, so T first cools after N iterations. With N = 1 it cools on
        // every iteration.
        int iterationsToHoldTemp = N;

        LabelPosition[] positions = LabelPosition.values();
        Random rng = new Random();

        double lastE = E;

        do {
            iterationsToHoldTemp--;

            if (iterationsToHoldTemp == 0) {
                // Cooling by 0.9 each round makes worse moves ever less likely to be kept.
                T *= 0.9;
                iterationsToHoldTemp = N;
            }

            // pick a random label and a random position
            int chosenIndex = rng.nextInt(N);
            Label chosen = labels.get(chosenIndex);

            int chosenPositionIndex = rng.nextInt(positions.length);
            LabelPosition chosenPosition = positions[chosenPositionIndex];

            LabelPosition originalPosition = chosen.getPosition();
            chosen.setPosition(chosenPosition);

            double newE = evaluatePositioning();
            // Moves that are equal or better (dE <= 0) are always kept.
            double dE = newE - E;

            if (dE > 0.0) {
                // P is the chance of rejecting the move, so a worse move is kept with probability
                // exp(-dE/T). The initial T = -1/ln(1/3) ≈ 0.91, so at first a move with dE = 1 is
                // kept one time in three.
                double P = 1.0 - Math.exp(-dE / T);

                if (rng.nextDouble() < P) {
                    // reject the worse position
                    chosen.setPosition(originalPosition);
                } else {
                    E = newE;
                }
            } else {
                E = newE;
            }

            // Exact comparison: any iteration that leaves E unchanged counts, including accepted
            // moves with dE = 0. The loop stops after 5N such iterations in a row.
            if (lastE == E) {
                iterationsWithoutChange++;
            } else {
                iterationsWithoutChange = 0;
            }

            lastE = E;
        } while (T > 0.0 && E > 0.0 && iterationsWithoutChange < 5 * N);
    }

    /**
     * Compute the sum of the pairwise label overlap.
     */
    private double evaluatePositioning() {
        double score = 0.0;

        for (int first = 0; first < N; first++) {
            Label label = labels.get(first);
            Rectangle labelRectangle = label.getRectangle();

            for (int second = first + 1; second < N; second++) {
                Label otherLabel = labels.get(second);
                Rectangle otherLabelRectangle = otherLabel.getRectangle();

                // Each unordered pair is counted once because second starts at first + 1.
                if (labelRectangle.overlaps(otherLabelRectangle)) {
                    score += labelRectangle.calculateOverlap(otherLabelRectangle);
                }
            }
        }

        return score;
    }
}
