/*
 * Works out how surface-mounted fixtures on block faces join each other across faces and
 * neighbouring blocks. Each present face is one bit in a 6-bit face mask indexed by Direction
 * ordinal. Each face also has four ports, one per in-plane tangent, packed into 24 port bits.
 * links finds, for one face and one tangent, the peer faces that port connects to: an inside
 * corner in the same block, a flat neighbour, and an outside corner diagonally below. resolve runs
 * this for every present face and port and packs the results into a Snapshot for later per-face
 * queries.
 */
package dev.teldezo.block;

import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;

public final class SurfaceTopology {
   /**
    * Filled in the static block below. For each face normal it lists the four perpendicular
    * directions, and the position in that list is the port index used in every port bit.
    */
   private static final Direction[][] TANGENTS = new Direction[Direction.values().length][];

   private SurfaceTopology() {
   }

   public static int faceBit(Direction normal) {
      return 1 << normal.ordinal();
   }

   public static Direction[] tangents(Direction normal) {
      return TANGENTS[normal.ordinal()];
   }

   /**
    * Returns -1 when the tangent is not perpendicular to the normal, for example the normal itself
    * or its opposite.
    */
   public static int tangentIndex(Direction normal, Direction tangent) {
      Direction[] tangents = TANGENTS[normal.ordinal()];

      for(int index = 0; index < tangents.length; ++index) {
         if (tangents[index] == tangent) {
            return index;
         }
      }

      return -1;
   }

   // Each face owns four port bits, one per tangent, starting at bit normal.ordinal() * 4.
   public static int portBit(Direction normal, Direction tangent) {
      int index = tangentIndex(normal, tangent);
      // With Minecraft ordinals DOWN=0 and UP=1, the UP face's EAST port (index 1) is bit 1*4+1 =
      // 5, value 32. A non-perpendicular tangent yields 0, so a mask test against it never
      // matches.
      return index < 0 ? 0 : 1 << normal.ordinal() * 4 + index;
   }

   /**
    * Blocks that are not MountedFixtureBlock default to UP. Otherwise floor mounts face UP,
    * ceiling mounts face DOWN and wall mounts use their FACING.
    */
   public static Direction primaryNormal(BlockState state) {
      if (!(state.getBlock() instanceof MountedFixtureBlock)) {
         return Direction.UP;
      } else {
         AttachFace face = state.getValue(MountedFixtureBlock.FACE);
         Direction direction;
         switch (face) {
            case FLOOR -> direction = Direction.UP;
            case WALL -> direction = state.getValue(MountedFixtureBlock.FACING);
            case CEILING -> direction = Direction.DOWN;
            default -> throw new MatchException(null, null);
         }

         return direction;
      }
   }

   public static int faceMask(BlockGetter level, BlockPos pos, BlockState state) {
      // A block entity's face mask wins only when it is non-zero; otherwise the single face
      // implied by the block state is used, so the result is never 0.
      return level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture && fixture.surfaceFaces() != 0 ? fixture.surfaceFaces() : faceBit(primaryNormal(state));
   }

   public static boolean isSurfaceFixture(BlockState state) {
      return state.is(ModBlocks.SURFACE_STRIP.get()) || state.is(ModBlocks.CORNER_STRIP.get()) || state.is(ModBlocks.DIFFUSED_SURFACE_STRIP.get()) || state.is(ModBlocks.DIFFUSED_CORNER_STRIP.get()) || state.is(ModBlocks.RGB_PANEL.get()) || state.is(ModBlocks.DIFFUSED_RGB_PANEL.get()) || state.is(ModBlocks.RGB_STRING_LIGHTS.get()) || state.is(ModBlocks.IRON_LED_PROFILE.get()) || state.is(ModBlocks.COPPER_LED_PROFILE.get()) || state.is(ModBlocks.DEEPSLATE_BRICK_LED_PROFILE.get()) || state.is(ModBlocks.QUARTZ_LED_PROFILE.get());
   }

   public static boolean isStrip(BlockState state) {
      // Same list as isSurfaceFixture minus the two panel blocks.
      return state.is(ModBlocks.SURFACE_STRIP.get()) || state.is(ModBlocks.CORNER_STRIP.get()) || state.is(ModBlocks.DIFFUSED_SURFACE_STRIP.get()) || state.is(ModBlocks.DIFFUSED_CORNER_STRIP.get()) || state.is(ModBlocks.RGB_STRING_LIGHTS.get()) || state.is(ModBlocks.IRON_LED_PROFILE.get()) || state.is(ModBlocks.COPPER_LED_PROFILE.get()) || state.is(ModBlocks.DEEPSLATE_BRICK_LED_PROFILE.get()) || state.is(ModBlocks.QUARTZ_LED_PROFILE.get());
   }

   public static boolean isPanel(BlockState state) {
      return state.is(ModBlocks.RGB_PANEL.get()) || state.is(ModBlocks.DIFFUSED_RGB_PANEL.get());
   }

   public static boolean isDiffused(BlockState state) {
      // LED profile blocks count only when their DIFFUSED property is true; the other three blocks
      // are always diffused.
      return state.is(ModBlocks.DIFFUSED_SURFACE_STRIP.get())
         || state.is(ModBlocks.DIFFUSED_CORNER_STRIP.get())
         || state.is(ModBlocks.DIFFUSED_RGB_PANEL.get())
         || state.getBlock() instanceof LedProfileBlock
         && state.getValue(LedProfileBlock.DIFFUSED);
   }

   public static int panelFaceMask(BlockGetter level, BlockPos pos, BlockState state) {
      // Whenever a FixtureBlockEntity exists its stored mask is returned, even if 0; the
      // state-based fallback applies only when there is no such entity. diffusedFaceMask below
      // follows the same rule.
      if (level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) {
         return fixture.panelSurfaceFaces();
      }

      return isPanel(state) ? faceMask(level, pos, state) : 0;
   }

   public static int diffusedFaceMask(BlockGetter level, BlockPos pos, BlockState state) {
      if (level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) {
         return fixture.diffusedSurfaceFaces();
      }

      return isDiffused(state) ? faceMask(level, pos, state) : 0;
   }

   public static boolean isPanelFace(BlockGetter level, BlockPos pos, BlockState state, Direction normal) {
      return (panelFaceMask(level, pos, state) & faceBit(normal)) != 0;
   }

   /**
    * A port ends up in packedPorts only if it is enabled and links to at least one peer.
    * outsidePorts marks ports with an outside-corner link, and panelOutsidePorts marks those whose
    * outside peer face is a panel face.
    */
   public static Snapshot resolve(BlockGetter level, BlockPos pos, BlockState state) {
      int faces = faceMask(level, pos, state);
      int preferredAxes = 0;
      int disabledPorts = 0;
      if (level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) {
         preferredAxes = fixture.preferredSurfaceAxes();
         disabledPorts = fixture.disabledSurfacePorts();
      }

      int packedPorts = 0;
      int outsidePorts = 0;
      int panelOutsidePorts = 0;

      for(Direction normal : Direction.values()) {
         if ((faces & faceBit(normal)) != 0) {
            Direction[] tangents = TANGENTS[normal.ordinal()];

            for(int index = 0; index < tangents.length; ++index) {
               Direction tangent = tangents[index];
               int globalPort = 1 << normal.ordinal() * 4 + index;
               // Disabled ports are skipped entirely, so they never appear in the packed or
               // outside masks, even though they stay recorded in disabledPorts.
               if ((disabledPorts & globalPort) == 0) {
                  // includeDisabled is false here, so a link also needs the peer's facing port to
                  // be enabled.
                  List<SurfaceLink> links = links(level, pos, state, normal, tangent, false);
                  if (!links.isEmpty()) {
                     packedPorts |= globalPort;
                  }

                  for(SurfaceLink link : links) {
                     if (link.kind() == LinkKind.OUTSIDE) {
                        outsidePorts |= globalPort;
                        BlockState peerState = level.getBlockState(link.peerPos());
                        if (isPanelFace(level, link.peerPos(), peerState, link.peerNormal())) {
                           panelOutsidePorts |= globalPort;
                        }
                     }
                  }
               }
            }
         }
      }

      return new Snapshot(faces, preferredAxes, packedPorts, outsidePorts, panelOutsidePorts, disabledPorts, diffusedFaceMask(level, pos, state), panelFaceMask(level, pos, state));
   }

   public static List<SurfaceLink> links(
      BlockGetter level, BlockPos pos, BlockState state, Direction normal, Direction tangent, boolean includeDisabled
   ) {
      // Only surface fixtures link, and only through a perpendicular tangent on a face this block
      // actually has; anything else yields an empty list.
      if (isSurfaceFixture(state) && tangentIndex(normal, tangent) >= 0 && (faceMask(level, pos, state) & faceBit(normal)) != 0) {
         if (!includeDisabled
            && level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture
            && (fixture.disabledSurfacePorts() & portBit(normal, tangent)) != 0) {
            return List.of();
         }

         List<SurfaceLink> links = new ArrayList<>(3);
         // Inside corner within the same block. For a floor face (UP) heading NORTH, the peer is
         // this block's SOUTH-facing face on the north wall, whose port back points DOWN.
         Direction insideFace = tangent.getOpposite();
         Direction insideTangent = normal.getOpposite();
         if ((faceMask(level, pos, state) & faceBit(insideFace)) != 0 && peerPortEnabled(level, pos, insideFace, insideTangent, includeDisabled)) {
            links.add(new SurfaceLink(pos.immutable(), insideFace, insideTangent, LinkKind.INSIDE));
         }

         // Flat link: the neighbour in the tangent direction must have the same face, and its port
         // back is the opposite tangent.
         BlockPos flatPos = pos.relative(tangent);
         if (compatibleFace(level, flatPos, normal, tangent.getOpposite(), includeDisabled)) {
            links.add(new SurfaceLink(flatPos.immutable(), normal, tangent.getOpposite(), LinkKind.FLAT));
         }

         // Outside corner: one step along the tangent, then one step against the normal. For UP
         // heading NORTH, that is the block north and below, whose NORTH face links back through
         // its UP port.
         BlockPos outsidePos = pos.relative(tangent).relative(normal.getOpposite());
         if (compatibleFace(level, outsidePos, tangent, normal, includeDisabled)) {
            links.add(new SurfaceLink(outsidePos.immutable(), tangent, normal, LinkKind.OUTSIDE));
         }

         // Holds at most three entries, always in the order INSIDE, FLAT, OUTSIDE.
         return links;
      } else {
         return List.of();
      }
   }

   /**
    * Concatenates links over every present face and tangent, skipping disabled ports. A peer
    * reachable through several ports appears once per port.
    */
   public static List<SurfaceLink> activeLinks(BlockGetter level, BlockPos pos, BlockState state) {
      if (!isSurfaceFixture(state)) {
         return List.of();
      } else {
         List<SurfaceLink> result = new ArrayList<>();
         int faces = faceMask(level, pos, state);

         for(Direction normal : Direction.values()) {
            if ((faces & faceBit(normal)) != 0) {
               for(Direction tangent : TANGENTS[normal.ordinal()]) {
                  result.addAll(links(level, pos, state, normal, tangent, false));
               }
            }
         }

         return result;
      }
   }

   /**
    * The neighbour must be a surface fixture that has the required face, and its reciprocal port
    * must be enabled unless includeDisabled is set.
    */
   private static boolean compatibleFace(BlockGetter level, BlockPos neighborPos, Direction requiredFace, Direction reciprocalTangent, boolean includeDisabled) {
      BlockState neighbor = level.getBlockState(neighborPos);
      if (!isSurfaceFixture(neighbor)) {
         return false;
      } else {
         int neighborFaces = faceMask(level, neighborPos, neighbor);
         if ((neighborFaces & faceBit(requiredFace)) == 0) {
            return false;
         } else {
            return peerPortEnabled(level, neighborPos, requiredFace, reciprocalTangent, includeDisabled);
         }
      }
   }

   private static boolean peerPortEnabled(BlockGetter level, BlockPos pos, Direction normal, Direction tangent, boolean includeDisabled) {
      if (includeDisabled) {
         return true;
      } else if (level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) {
         return (fixture.disabledSurfacePorts() & portBit(normal, tangent)) == 0;
      } else {
         return true;
      }
   }

   static {
      // In every list, indices 0 and 2 are opposite on one axis and indices 1 and 3 on the other.
      // Opposite faces list the second axis in reverse order, for example EAST at index 1 for UP
      // but WEST at index 1 for DOWN.
      TANGENTS[Direction.UP.ordinal()] = new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
      TANGENTS[Direction.DOWN.ordinal()] = new Direction[]{Direction.NORTH, Direction.WEST, Direction.SOUTH, Direction.EAST};
      TANGENTS[Direction.NORTH.ordinal()] = new Direction[]{Direction.DOWN, Direction.EAST, Direction.UP, Direction.WEST};
      TANGENTS[Direction.SOUTH.ordinal()] = new Direction[]{Direction.DOWN, Direction.WEST, Direction.UP, Direction.EAST};
      TANGENTS[Direction.EAST.ordinal()] = new Direction[]{Direction.DOWN, Direction.SOUTH, Direction.UP, Direction.NORTH};
      TANGENTS[Direction.WEST.ordinal()] = new Direction[]{Direction.DOWN, Direction.NORTH, Direction.UP, Direction.SOUTH};
   }

   public static enum LinkKind {
      INSIDE,
      FLAT,
      OUTSIDE;
   }

   public record Snapshot(
      int faceMask, int preferredAxes, int packedPorts, int outsidePorts, int panelOutsidePorts, int disabledPorts, int diffusedFaces, int panelFaces
   ) {
      public int ports(Direction normal) {
         // Extracts the face's 4-bit port group, where bit i is tangent index i. A packedPorts
         // value of 32 (UP's EAST port) gives 32 >>> 4 & 15 = 2, which is bit 1, EAST.
         return this.packedPorts >>> normal.ordinal() * 4 & 15;
      }

      public boolean prefersSecondAxis(Direction normal) {
         return (this.preferredAxes & faceBit(normal)) != 0;
      }

      public int disabledPorts(Direction normal) {
         return this.disabledPorts >>> normal.ordinal() * 4 & 15;
      }

      public int outsidePorts(Direction normal) {
         return this.outsidePorts >>> normal.ordinal() * 4 & 15;
      }

      public int panelOutsidePorts(Direction normal) {
         return this.panelOutsidePorts >>> normal.ordinal() * 4 & 15;
      }

      public boolean isDiffused(Direction normal) {
         return (this.diffusedFaces & faceBit(normal)) != 0;
      }

      public boolean isPanel(Direction normal) {
         return (this.panelFaces & faceBit(normal)) != 0;
      }
   }

   /**
    * peerNormal and peerTangent name the peer's face and the port on it that points back toward
    * the querying face.
    */
   public record SurfaceLink(BlockPos peerPos, Direction peerNormal, Direction peerTangent, LinkKind kind) {
   }
}
