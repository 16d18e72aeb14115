/*
 * Gives every seeded item a whole-number value by combining seed estimates with a production
 * graph. solve first joins seeded items linked by exact two-way conversions into families that
 * share one mutable unit. compose then resets those units from single-output recipes, retained
 * materials and recoverable disassembly contents. Repeated passes then lower units so that no
 * complete recipe's outputs are worth more than its consumed inputs. Groups are shared by identity
 * between the item map and the IdentityHashMaps of each pass, so a unit update is seen by every
 * member. Finally each unit is split across its anchor seed's route weights and tagged with a
 * status.
 */
package com.telvibex.essence_ascendance.valuation;

import com.telvibex.essence_ascendance.balance.economy.ProductionGraph;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Each call to solve builds fresh Group objects, so mutable state lives only for that call.
 */
final class SimpleValuationSolver {
    /**
     * Upper limit for seed values and for unit times weight; the Group constructor and compose cap
     * units at MAX divided by the largest weight.
     */
    private static final long MAX = 9223372036854L;

    /**
     * value is the starting worth and priority decides anchor choice and ordering in compose.
     * route gives the weights allocate uses to split the final amount, and retainedMaterials maps
     * item ids to counts whose worth sets a floor under this item.
     */
    record Seed(long value, int priority, Map<String, Double> route, Map<String, Long> retainedMaterials) {
        /**
         * Convenience form for a seed that retains nothing.
         */
        Seed(long value,int priority,Map<String, Double> route){this(value,priority,route,Map.of());}

        /**
         * Rejects values outside 1..MAX and non-positive retained counts, and keeps unmodifiable
         * copies, so later changes to the caller's maps do not reach the seed; Map.copyOf also
         * rejects null keys and values.
         */
        Seed {
            if (value <= 0 || value > MAX) throw new IllegalArgumentException("Invalid estimate");
            route = Map.copyOf(route);
            retainedMaterials = Map.copyOf(retainedMaterials);
            if (retainedMaterials.values().stream().anyMatch(x -> x <= 0))
                throw new IllegalArgumentException("Invalid retained material count");
        }
    }
    /**
     * amount is unit times the item's weight, route is that amount split by family, recipe is the
     * process id that last set the group's unit (empty if none), and status tells how the number
     * was reached.
     */
    record Value(long amount, Map<String, Long> route, String recipe, String status){}
    /**
     * passes counts bound passes including the last, stable one; unresolvedProcesses counts
     * non-complete processes plus complete ones that stay unpriceable or value-creating.
     */
    record Result(Map<String, Value> values, int passes, int unresolvedProcesses){}
    /**
     * Ratio is already divided by its gcd, so equal ratios give equal keys.
     */
    private record Conversion(String from,String to,long inputs,long outputs){}

    /**
     * Mutable valuation shared by all items of one conversion family: weights fix each member's
     * relative worth, unit is the worth of one weight step, changed in place by compose and solve.
     * Groups are told apart by identity.
     */
    private static final class Group {
        final Map<String, Long> weights;final Seed anchor;long unit;String recipe="";String problem="";
        Group(Map<String, Long> weights, Map<String, Seed> seeds) {
            this.weights = weights;
            // Anchor is the highest-priority seed, then the smallest weight, then the smallest id,
            // so ties resolve deterministically; every weight key needs a seed or priority() is
            // called on null.
            String id = weights.keySet().stream().min(Comparator.comparingInt((String x) -> -seeds.get(x).priority()).thenComparingLong(weights::get).thenComparing(x -> x)).orElseThrow();
            anchor = seeds.get(id);
            long maximum = weights.values().stream().mapToLong(Long::longValue).max().orElseThrow();
            // Floored anchor value per weight, clamped so the largest member's amount stays within
            // MAX. Example: anchor value 100 with weight 9 gives unit 11, so the anchor's amount
            // becomes 99.
            unit = Math.min(anchor.value() / weights.get(id), MAX / maximum);
            // A zero unit means the anchor is worth less than one weight step; this status wins in
            // solve and keeps the group out of composition.
            if (unit == 0) problem = "ZERO_WHOLE_UNIT_CONVERSION_PRECISION";
        }
        long amount(String item) {
            // multiplyExact throws on overflow instead of wrapping.
            return Math.multiplyExact(unit, weights.get(item));
        }
    }

    static Result solve(Map<String, Seed> supplied, ProductionGraph graph) {
        // Sorted copy makes family discovery and tie-breaking independent of the caller's map
        // order.
        Map<String, Seed> seeds = new TreeMap<>(supplied);
        Map<String, Group> groups = groups(seeds, graph);
        List<ProductionGraph.Process> recipes = graph.processes().stream()
                .filter(SimpleValuationSolver::complete).toList();
        // Composition runs first because it overwrites units; its synthetic recoverable-contents
        // processes become extra constraints.
        CompositionResult composition = compose(seeds, groups, graph);
        List<ProductionGraph.Process> constraints = new ArrayList<>(recipes);
        constraints.addAll(composition.estimateBounds());

        int passes = 0;
        boolean changed = false;
        // Lowering one group cheapens inputs of other recipes, so passes repeat until one changes
        // nothing or 12 have run.
        for (; passes < 12; passes++) {
            Map<Group,Long> bounds = new IdentityHashMap<>();
            Map<Group,String> reasons = new IdentityHashMap<>();
            for (ProductionGraph.Process process : constraints) {
                BigInteger cost = inputCost(process, groups), output = outputCost(process, groups);
                // Only recipes whose outputs are worth more than their consumed inputs constrain
                // anything; unpriceable ones and zero-valued outputs are skipped.
                if (cost == null || output == null || output.signum() == 0 || output.compareTo(cost) <= 0) continue;
                for (ProductionGraph.Output product : process.outputs()) {
                    Group group = groups.get(product.itemId());
                    // Scales the unit by cost/output, flooring; since cost < output the bound is
                    // below the current unit. Example: unit 10, cost 30, output 40 gives 300/40 =
                    // 7.
                    long bound = BigInteger.valueOf(group.unit).multiply(cost).divide(output).longValueExact();
                    // Each group keeps the smallest bound of the pass and that recipe's id; bounds
                    // apply only after all constraints are read, so one pass sees consistent
                    // units.
                    if (bound < bounds.getOrDefault(group, group.unit)) {
                        bounds.put(group, bound); reasons.put(group, process.id());
                    }
                }
            }
            changed = !bounds.isEmpty();
            bounds.forEach((g,v) -> {g.unit=v;g.recipe=reasons.get(g);});
            // passes is incremented before break so the stable pass counts; if all 12 passes
            // changed something, changed stays true.
            if (!changed) {passes++; break;}
        }
        int unresolved = graph.processes().size() - recipes.size();
        for (ProductionGraph.Process process : recipes) {
            BigInteger cost = inputCost(process, groups), output = outputCost(process, groups);
            if (cost == null || output == null || output.compareTo(cost) > 0) unresolved++;
        }

        Map<String, Value> values = new TreeMap<>();
        Map<Group, Map<String, Long>> routes = new IdentityHashMap<>();
        for (var entry : groups.entrySet()) {
            Group group = entry.getValue();
            // Routes are allocated once per group from the anchor's route, then scaled by each
            // member's weight, so family members share proportions.
            Map<String, Long> primitive = routes.computeIfAbsent(group, g -> allocate(g.unit, g.anchor.route()));
            Map<String, Long> routed = new TreeMap<>();
            primitive.forEach((family, amount) -> routed.put(family, Math.multiplyExact(amount, group.weights.get(entry.getKey()))));
            // Precedence: family or precision problem, then a zero unit, then a converged estimate
            // (both loops settled), otherwise the pass-limit label.
            String status = !group.problem.isEmpty() ? group.problem :
                    group.unit == 0 ? "ZERO_REQUIRED_BY_COMPLETE_RECIPE_CONSTRAINTS" :
                    !changed && !composition.bounded() ? group.weights.size() > 1 ? "ESTIMATED_EXACT_CONVERSION_FAMILY" : "ESTIMATED_STANDARD_RECIPES" :
                    "ESTIMATED_BOUNDED_RECIPE_PASS_LIMIT";
            values.put(entry.getKey(), new Value(group.amount(entry.getKey()), Map.copyOf(routed), group.recipe, status));
        }
        return new Result(Map.copyOf(values), passes, unresolved);
    }

    /**
     * Estimates target's unit from one process: consumed input cost minus byproduct value, divided
     * over the primary output.
     */
    private record Composition(ProductionGraph.Process process, ProductionGraph.Output output,
                               Group target, Set<Group> dependencies, boolean recoveredContents) {
        /**
         * Per target only the highest score survives: processes passing complete score 2,
         * otherwise recovered-contents candidates 1, others 0.
         */
        int quality(){return complete(process) ? 2 : recoveredContents ? 1 : 0;}
    }
    /**
     * bounded is true when composition was still changing after its pass limit; estimateBounds
     * holds the synthetic processes of surviving recovered candidates.
     */
    private record CompositionResult(boolean bounded, List<ProductionGraph.Process> estimateBounds) {}

    private static CompositionResult compose(Map<String, Seed> seeds, Map<String, Group> groups, ProductionGraph graph) {
        // Descending anchor priority, then smallest member id; within a strongly connected
        // component a group may only be composed from groups earlier in this order.
        List<Group> ordered = groups.values().stream().distinct()
                .sorted(Comparator.comparingInt((Group g) -> -g.anchor.priority()).thenComparing(g -> g.weights.keySet().stream().sorted().findFirst().orElseThrow())).toList();
        Map<Group,Integer> order = new IdentityHashMap<>();
        Map<Group,Set<Group>> edges = new IdentityHashMap<>();
        // Units before composition, used as the lower limit when retained materials set a floor.
        Map<Group,Long> baseline = new IdentityHashMap<>();
        for (int i=0;i<ordered.size();i++) {order.put(ordered.get(i), i);edges.put(ordered.get(i), new HashSet<>());baseline.put(ordered.get(i), ordered.get(i).unit);}
        List<Composition> candidates = new ArrayList<>();
        for (ProductionGraph.Process process : graph.processes()) {
            if (!nominal(process)) continue;
            List<ProductionGraph.Output> primary = process.outputs().stream().filter(x->!x.byproduct()).toList();
            if (primary.size() != 1) continue;
            ProductionGraph.Output output = primary.getFirst(); Group target = groups.get(output.itemId());
            if (target == null || !target.problem.isEmpty()) continue;
            Set<Group> dependencies = new HashSet<>(); boolean known=true;
            // A consumed input with no alternatives, or any consumed alternative or byproduct
            // without a group, drops the process; so does a process depending on its own target.
            for (ProductionGraph.Input input : process.inputs()) if (input.consumed() && input.alternatives().isEmpty()) known=false;
            for (ProductionGraph.Input input : process.inputs()) if (input.consumed()) for (String item : input.alternatives()) {
                Group dependency = groups.get(item); if (dependency == null) known=false; else dependencies.add(dependency);
            }
            for (ProductionGraph.Output returned : process.outputs()) if (returned.byproduct()) {
                Group dependency = groups.get(returned.itemId()); if (dependency == null) known=false; else dependencies.add(dependency);
            }
            if (!known || dependencies.contains(target)) continue;
            candidates.add(new Composition(process, output, target, dependencies, false));
            // Edges run from ingredient group to product group for the component search.
            for (Group dependency : dependencies) edges.get(dependency).add(target);
        }
        // Retained materials count as dependencies too, so a seed that retains its own ingredients
        // joins their cycle.
        seeds.forEach((seedItem,seed) -> seed.retainedMaterials().keySet().forEach(retainedItem -> {
            Group from = groups.get(retainedItem); Group to = groups.get(seedItem);
            if (from != null && from != to) edges.get(from).add(to);
        }));

        // Components use the priority order; orderByDecomposition then rewrites order, and that
        // new order drives the filter below.
        Map<Group,Integer> components = components(ordered, edges, order);
        List<Composition> recovered = recoveredContents(graph, groups, components);
        orderByDecomposition(ordered, recovered, order);
        candidates.addAll(recovered);
        // Inside a component a candidate survives only if every dependency there precedes its
        // target, which removes circular estimates.
        candidates.removeIf(candidate -> candidate.dependencies().stream().anyMatch(dependency ->
                components.get(dependency).equals(components.get(candidate.target())) &&
                        order.get(dependency) >= order.get(candidate.target())));
        Map<Group,Integer> quality = new IdentityHashMap<>();
        candidates.forEach(candidate -> quality.merge(candidate.target(), candidate.quality(), Math::max));
        // Keeps only each target's best-quality candidates, so a weaker route cannot undercut a
        // complete recipe.
        candidates.removeIf(candidate -> candidate.quality() < quality.get(candidate.target()));

        boolean changed=false;
        // Passes repeat because a composed unit changes the budgets of candidates that consume it.
        for (int pass=0;pass<12;pass++) {
            Map<Group,Long> composed=new IdentityHashMap<>(); Map<Group,String> reasons=new IdentityHashMap<>();
            for (Composition candidate : candidates) {
                BigInteger budget = inputCost(candidate.process(), groups);
                for (ProductionGraph.Output returned : candidate.process().outputs()) {
                    if (!returned.byproduct()) continue;
                    // Byproducts are subtracted at current units; their groups exist because
                    // candidates with unknown byproducts were dropped.
                    budget = budget.subtract(BigInteger.valueOf(groups.get(returned.itemId()).amount(returned.itemId())).multiply(integer(returned.count())));
                }
                BigInteger denominator = integer(candidate.output().count()).multiply(BigInteger.valueOf(candidate.target().weights.get(candidate.output().itemId())));
                long maximum = MAX / candidate.target().weights.values().stream().mapToLong(Long::longValue).max().orElseThrow();
                // max(budget, 1) / (output count × target weight), clamped to 1..MAX/largest
                // weight. Example: inputs 100, byproduct 20, two outputs of weight 1 give 40; a
                // negative budget yields 1.
                long estimate = budget.max(BigInteger.ONE).divide(denominator).max(BigInteger.ONE).min(BigInteger.valueOf(maximum)).longValueExact();
                // Cheapest candidate per target wins the pass.
                if (estimate < composed.getOrDefault(candidate.target(), Long.MAX_VALUE)) {
                    composed.put(candidate.target(), estimate); reasons.put(candidate.target(), candidate.process().id());
                }
            }
            for (var entry : seeds.entrySet()) {
                Group target = groups.get(entry.getKey());
                // Floors apply only to single-member, problem-free groups, and skip retained items
                // of the same group or not earlier in the same component.
                if (!target.problem.isEmpty() || target.weights.size() != 1) continue;
                for (var reference : entry.getValue().retainedMaterials().entrySet()) {
                    Group dependency = groups.get(reference.getKey());
                    if (dependency == null || dependency == target) continue;
                    if (components.get(dependency).equals(components.get(target)) && order.get(dependency) >= order.get(target)) continue;
                    // Retained item's amount times its count, capped at MAX. Example: retaining 3
                    // of an item worth 50 gives 150.
                    long floor = BigInteger.valueOf(dependency.amount(reference.getKey()))
                            .multiply(BigInteger.valueOf(reference.getValue()))
                            .min(BigInteger.valueOf(MAX)).longValueExact();
                    // Floor and baseline can only raise the target, overriding a cheaper recipe
                    // estimate; a target without candidates gets max(baseline, floor). Floors set
                    // no reason.
                    composed.merge(target, Math.max(baseline.get(target), floor), Math::max);
                }
            }
            changed=false;
            // Units are written after the whole pass is read; recipe changes only where a
            // candidate gave a reason.
            for (var entry:composed.entrySet()) {if(entry.getKey().unit!=entry.getValue())changed=true;entry.getKey().unit=entry.getValue();if(reasons.containsKey(entry.getKey()))entry.getKey().recipe=reasons.get(entry.getKey());}
            if(!changed)break;
        }
        // changed is true only if the last pass still moved a unit.
        return new CompositionResult(changed, candidates.stream().filter(Composition::recoveredContents).map(Composition::process).toList());
    }

    /**
     * Turns complete one-in, one-out disassembly processes into synthetic reverse recipes that
     * price the refined input from the base items it yields.
     */
    private static List<Composition> recoveredContents(ProductionGraph graph,Map<String,Group>groups,Map<Group,Integer>components){
        List<Composition>result=new ArrayList<>();
        for(ProductionGraph.Process process:graph.processes()){
            if(!complete(process)||process.inputs().size()!=1||process.outputs().size()!=1)continue;
            ProductionGraph.Input input=process.inputs().getFirst();ProductionGraph.Output output=process.outputs().getFirst();
            if(!input.consumed()||input.alternatives().size()!=1||output.byproduct())continue;
            String item=input.alternatives().getFirst();Group refined=groups.get(item);Group base=groups.get(output.itemId());
            // Needs distinct problem-free groups in one component and more output than input, so
            // one refined item splits into several base items.
            if(refined==null||base==null||refined==base||!refined.problem.isEmpty()||!base.problem.isEmpty()||!components.get(refined).equals(components.get(base))||output.count()<=input.count())continue;
            ProductionGraph.Output content=new ProductionGraph.Output(item,input.count(),1.0,false);
            // Consumes the full disassembly output and yields the consumed count of the refined
            // item; metadata marks conservation and acquisition incomplete. Example: 1 refined
            // into 9 base becomes 9 base into 1 refined, budget nine base amounts.
            ProductionGraph.Process estimate=new ProductionGraph.Process(process.id()+"#recoverable_contents",process.family(),List.of(new ProductionGraph.Input(List.of(output.itemId()),output.count(),true)),List.of(content),0.0,0.0,"complete_disassembly_contents",process.confidence(),Map.of("conservation_complete","false","acquisition_complete","false"));
            result.add(new Composition(estimate,content,refined,Set.of(base),true));
        }
        return result;
    }

    /**
     * Topological sort putting base groups before the refined groups built from them, breaking
     * ties by the current order.
     */
    private static void orderByDecomposition(List<Group>ordered,List<Composition>recovered,Map<Group,Integer>order){
        if(recovered.isEmpty())return;
        Map<Group,Set<Group>>successors=new IdentityHashMap<>();Map<Group,Integer>incoming=new IdentityHashMap<>();
        for(Group group:ordered){successors.put(group,new HashSet<>());incoming.put(group,0);}
        // add returning true keeps a duplicate base-refined pair from being counted twice.
        for(Composition candidate:recovered)for(Group base:candidate.dependencies())if(successors.get(base).add(candidate.target()))incoming.merge(candidate.target(),1,Integer::sum);
        PriorityQueue<Group>ready=new PriorityQueue<>(Comparator.comparingInt(order::get));
        for(Group group:ordered)if(incoming.get(group)==0)ready.add(group);
        List<Group>sorted=new ArrayList<>(ordered.size());
        while(!ready.isEmpty()){Group group=ready.remove();sorted.add(group);for(Group next:successors.get(group))if(incoming.merge(next,-1,Integer::sum)==0)ready.add(next);}
        // Groups left in a cycle never reach zero in-degree; they are appended in original order
        // so every group gets an index.
        Set<Group>included=new HashSet<>(sorted);for(Group group:ordered)if(!included.contains(group))sorted.add(group);
        for(int index=0;index<sorted.size();index++)order.put(sorted.get(index),index);
    }

    // Strongly connected components: depth-first finish order, then reverse-graph sweep.
    private static Map<Group,Integer> components(List<Group> nodes, Map<Group,Set<Group>> edges, Map<Group,Integer> order) {
        Map<Group,List<Group>> forward=new IdentityHashMap<>(); Map<Group,List<Group>> reverse=new IdentityHashMap<>();
        // Neighbours are sorted by order so component ids come out deterministic.
        for(Group node:nodes){forward.put(node,edges.get(node).stream().sorted(Comparator.comparingInt(order::get)).toList());reverse.put(node,new ArrayList<>());}
        for(Group node:nodes)for(Group target:forward.get(node))reverse.get(target).add(node);
        Set<Group>visited=new HashSet<>();List<Group>finish=new ArrayList<>();
        // Iterative depth-first search: a done Visit is pushed under the children, so a node
        // enters finish after all its descendants.
        for(Group start:nodes){if(visited.contains(start))continue;record Visit(Group node,boolean done){}
            ArrayDeque<Visit>stack=new ArrayDeque<>();stack.push(new Visit(start,false));
            while(!stack.isEmpty()){Visit visit=stack.pop();if(visit.done()){finish.add(visit.node());continue;}if(!visited.add(visit.node()))continue;
                stack.push(new Visit(visit.node(),true));for(Group target:forward.get(visit.node()).reversed())if(!visited.contains(target))stack.push(new Visit(target,false));}}
        Map<Group,Integer>result=new IdentityHashMap<>();int id=0;
        // In reverse finish order, a breadth-first walk over reversed edges gives each unlabelled
        // group, and every group that reaches it, one id.
        for(Group start:finish.reversed()){if(result.containsKey(start))continue;ArrayDeque<Group>pending=new ArrayDeque<>();pending.add(start);result.put(start,id);
            while(!pending.isEmpty())for(Group previous:reverse.get(pending.removeFirst()))if(!result.containsKey(previous)){result.put(previous,id);pending.add(previous);}id++;}
        return result;
    }

    private static boolean complete(ProductionGraph.Process process){return process.conservationComplete()&&nominal(process);}
    private static boolean nominal(ProductionGraph.Process process){
        // At least one consumed input, whole positive counts, and every output certain at
        // probability exactly 1.0.
        return !process.inputs().isEmpty()&&process.inputs().stream().anyMatch(ProductionGraph.Input::consumed)&&process.inputs().stream().allMatch(x->integral(x.count()))&&process.outputs().stream().allMatch(x->x.probability()==1.0&&integral(x.count()));
    }
    /**
     * Finite whole numbers in 1..Integer.MAX_VALUE, so the long cast in integer is exact.
     */
    private static boolean integral(double count){return Double.isFinite(count)&&count>0&&count<=Integer.MAX_VALUE&&count==Math.rint(count);}
    private static BigInteger integer(double count){return BigInteger.valueOf((long)count);}
    private static BigInteger inputCost(ProductionGraph.Process process,Map<String,Group> groups){
        BigInteger sum=BigInteger.ZERO;
        // Each consumed input costs its cheapest alternative times its count; non-consumed inputs
        // are free. Null if an input has no alternatives or any alternative lacks a group.
        for(ProductionGraph.Input input:process.inputs())if(input.consumed()){Long minimum=null;for(String item:input.alternatives()){Group group=groups.get(item);if(group==null)return null;long value=group.amount(item);minimum=minimum==null?value:Math.min(minimum,value);}if(minimum==null)return null;sum=sum.add(BigInteger.valueOf(minimum).multiply(integer(input.count())));}
        return sum;
    }
    private static BigInteger outputCost(ProductionGraph.Process process,Map<String,Group> groups){
        BigInteger sum=BigInteger.ZERO;
        // Sums every output, byproducts included; null if any output item has no group.
        for(ProductionGraph.Output output:process.outputs()){Group group=groups.get(output.itemId());if(group==null)return null;sum=sum.add(BigInteger.valueOf(group.amount(output.itemId())).multiply(integer(output.count())));}
        return sum;
    }
    private static Map<String, Group> groups(Map<String, Seed> seeds, ProductionGraph graph) {
        List<Conversion> conversions=new ArrayList<>(); Set<String> keys=new HashSet<>();
        for(ProductionGraph.Process process:graph.processes()){
            // Conversions come from complete processes with one output, a seeded output item and
            // only consumed inputs.
            if(!complete(process)||process.outputs().size()!=1||process.inputs().stream().anyMatch(x->!x.consumed()))continue;
            String to=process.outputs().getFirst().itemId();
            if(!seeds.containsKey(to))continue;
            // Origins are items offered by every input, and all input counts are summed as that
            // origin's amount. Example: A|B ×2 plus A ×1 into C ×3 gives origin A at 3:3, reduced
            // to 1:1.
            Set<String> origins=new TreeSet<>(process.inputs().getFirst().alternatives());for(ProductionGraph.Input in:process.inputs())origins.retainAll(new HashSet<>(in.alternatives()));
            origins.remove(to);origins.retainAll(seeds.keySet());if(origins.isEmpty())continue;
            long input=0;for(ProductionGraph.Input in:process.inputs())input=Math.addExact(input,(long)in.count());long output=(long)process.outputs().getFirst().count();long gcd=BigInteger.valueOf(input).gcd(BigInteger.valueOf(output)).longValueExact();
            for(String from:origins){Conversion conversion=new Conversion(from,to,input/gcd,output/gcd);conversions.add(conversion);keys.add(key(conversion));}
        }
        // Only conversions that also exist in the exact reverse direction join a family.
        Map<String,List<ProceduralConservationMath.Edge<String>>> edges=new TreeMap<>();
        // The reverse key swaps items and ratio: A to B at 9:1 joins only if B to A at 1:9 exists.
        for(Conversion c:conversions)if(keys.contains(key(new Conversion(c.to,c.from,c.outputs,c.inputs))))edges.computeIfAbsent(c.from,x->new ArrayList<>()).add(new ProceduralConservationMath.Edge<>(c.from,c.to,c.inputs,c.outputs));
        Map<String,Group> result=new TreeMap<>(); Set<String> visited=new HashSet<>();
        for(String first:seeds.keySet()){
            if(!visited.add(first))continue;
            List<String> members=new ArrayList<>(); List<ProceduralConservationMath.Edge<String>> component=new ArrayList<>(); members.add(first);
            // Breadth-first walk over kept edges; since each has its reverse, any starting member
            // reaches the whole family.
            for(int i=0;i<members.size();i++)for(ProceduralConservationMath.Edge<String> edge:edges.getOrDefault(members.get(i),List.of())){component.add(edge);if(visited.add(edge.target()))members.add(edge.target());}
            members.sort(String::compareTo);
            // The plan's units become the shared group's weights.
            ProceduralConservationMath.Plan<String> plan=ProceduralConservationMath.plan(members,component,MAX);
            // On an invalid plan each member gets its own weight-1 group with unit 0 and the
            // plan's problem as status.
            if(!plan.valid()){for(String item:members){Group g=new Group(Map.of(item,1L),seeds);g.unit=0;g.problem="UNREPRESENTABLE_CONVERSION_FAMILY: "+plan.problem();result.put(item,g);}continue;}
            Group group=new Group(plan.units(),seeds);members.forEach(item->result.put(item,group));
        }
        return result;
    }
    /**
     * NUL separators keep adjacent item ids from running together.
     */
    private static String key(Conversion c){return c.from+"\0"+c.to+"\0"+c.inputs+"/"+c.outputs;}
    /**
     * Splits total over finite positive weights by floored share in key order; the last key takes
     * the remainder, so parts sum to total. Example: total 10, a=1, b=2 gives a 3, b 7. Without
     * usable weights everything goes to the utility family; zero parts are dropped.
     */
    static Map<String, Long> allocate(long total, Map<String, Double> weights) {
        Map<String, Double> selected=new TreeMap<>(); weights.forEach((k,v)->{if(Double.isFinite(v)&&v>0)selected.put(k,v);});
        if(selected.isEmpty())selected.put("essence_ascendance:utility",1.0); Map<String,Long> result=new TreeMap<>();
        double sum=selected.values().stream().mapToDouble(Double::doubleValue).sum(); long remaining=total; int index=0;
        for(var entry:selected.entrySet()){index++;long amount=index==selected.size()?remaining:Math.min(remaining,(long)Math.floor(total*entry.getValue()/sum));if(amount>0)result.put(entry.getKey(),amount);remaining-=amount;}
        return Map.copyOf(result);
    }
}
