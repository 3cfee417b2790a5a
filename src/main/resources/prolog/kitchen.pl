% Knowledge about the TUM kitchen of the KIPM sample experiments, loaded by
% the Prolog queries (game_databases.plFile).  Positions in metres, in the
% frame of the motion data (the handle positions of HumanTrajSegmenter).

% handle(Furniture, X, Y, Z)
handle(cupboard0, 0.365, 3.3945, 1.77).
handle(cupboard1, 0.365, 3.16193, 1.77).
handle(cupboard2, 0.365, 2.56374, 1.77).
handle(cupboard3, 0.365, 2.06697, 2.05).
handle(cupboard4, 0.605, 2.56374, 0.685).
handle(cupboard5, 0.605, 3.3945, 0.685).
handle(dishwasher, 0.5925, 2.78193, 0.8).
handle(oven, 0.5925, 1.67197, 0.8).

% stored_in(Object, Furniture): where the objects of the episodes are kept
stored_in('PlaceMat', cupboard4).
stored_in('Napkin', cupboard4).
stored_in('Cup', cupboard0).
stored_in('DinnerPlate', cupboard1).
stored_in('Saucer', cupboard1).

object_handle(Object, Furniture, X, Y, Z) :-
	stored_in(Object, Furniture),
	handle(Furniture, X, Y, Z).
