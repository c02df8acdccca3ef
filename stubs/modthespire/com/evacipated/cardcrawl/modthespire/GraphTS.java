// Stand-in for the mod loader's (ModTheSpire) GraphTS: a stable topological sort used to order
// mods after their dependencies.
package com.evacipated.cardcrawl.modthespire;

import java.util.ArrayList;
import java.util.List;

public class GraphTS<T> {
    public List<T> sortedArray = new ArrayList<>();

    private final List<T> vertices = new ArrayList<>();
    private final List<List<Integer>> predecessors = new ArrayList<>();

    public void addVertex(T vertex) {
        vertices.add(vertex);
        predecessors.add(new ArrayList<Integer>());
    }

    /**
     * The vertex at index from sorts before the vertex at index to.
     */
    public void addEdge(int from, int to) {
        predecessors.get(to).add(from);
    }

    /**
     * Kahn's algorithm: each round takes the lowest-index vertex whose predecessors are all sorted,
     * so unrelated vertices keep their insertion order.
     */
    public void tsortStable() throws CyclicDependencyException {
        int n = vertices.size();
        boolean[] done = new boolean[n];
        sortedArray = new ArrayList<>(n);
        for (int round = 0; round < n; round++) {
            int next = -1;
            for (int i = 0; i < n && next < 0; i++) {
                if (!done[i] && allDone(predecessors.get(i), done)) {
                    next = i;
                }
            }
            if (next < 0) {
                List<T> rest = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    if (!done[i]) {
                        rest.add(vertices.get(i));
                    }
                }
                throw new CyclicDependencyException("Cyclic dependency among " + rest);
            }
            done[next] = true;
            sortedArray.add(vertices.get(next));
        }
    }

    private static boolean allDone(List<Integer> indexes, boolean[] done) {
        for (int index : indexes) {
            if (!done[index]) {
                return false;
            }
        }
        return true;
    }
}
